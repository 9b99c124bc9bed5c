package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a call row: in delete mode (its box showing) ticks or unticks the row, otherwise opens
 * the number in the dialer.
 */
final class ItemClickListener implements View.OnClickListener {
    private final CallLogFragment.CallLogAdapter adapter;
    private final String number;
    private final CallLogFragment.ViewHolder holder;

    ItemClickListener(CallLogFragment.CallLogAdapter adapter, String number, CallLogFragment.ViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.selectBox.getVisibility() == View.VISIBLE) {
            holder.selectBox.setChecked(!holder.selectBox.isChecked());
        } else {
            CallLogFragment.openInDialer(adapter.fragment, number);
        }
    }
}
