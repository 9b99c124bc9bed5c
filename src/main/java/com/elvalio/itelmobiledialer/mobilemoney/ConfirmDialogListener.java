package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK of the activity's confirm dialog; goes back to the report screen when toReport is set.
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;
    final boolean toReport;

    ConfirmDialogListener(MoneyTransferActivity activity, boolean toReport) {
        this.activity = activity;
        this.toReport = toReport;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (toReport) {
            activity.showReportFragment();
        }
    }
}
