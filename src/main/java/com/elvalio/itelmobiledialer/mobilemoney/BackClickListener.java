package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * The back button of the confirmation screen: returns to the input screen.
 */
final class BackClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;

    BackClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
    }
}
