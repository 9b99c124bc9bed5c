package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK of an alert on the input screen: closes the alert.
 */
final class AlertOkListener implements DialogInterface.OnClickListener {
    final MoneyTransferInputFragment fragment;

    AlertOkListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
