package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK of the activity's info dialog: closes the dialog.
 */
final class InfoDialogListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;

    InfoDialogListener(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
