package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;

/**
 * A row's box: ticking selects the row's call, unticking deselects it. The row is found as the
 * ancestor whose tag is the ViewHolder.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final CallLogFragment.CallLogAdapter adapter;

    CheckChangeListener(CallLogFragment.CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ViewParent parent = button.getParent();
        while (parent instanceof View && !(((View) parent).getTag() instanceof CallLogFragment.ViewHolder))
            parent = parent.getParent();
        if (!(parent instanceof View))
            return;
        Long callId = ((CallLogFragment.ViewHolder) ((View) parent).getTag()).callId;
        if (isChecked) {
            if (!adapter.fragment.selectedIds.contains(callId))
                adapter.fragment.selectedIds.add(callId);
        } else {
            adapter.fragment.selectedIds.remove(callId);
        }
    }
}
