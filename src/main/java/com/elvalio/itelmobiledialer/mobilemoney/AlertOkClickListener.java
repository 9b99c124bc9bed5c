package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK of an alert on the confirmation screen; goes back to the report screen when toReport is set.
 */
final class AlertOkClickListener implements DialogInterface.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;
    final boolean toReport;

    AlertOkClickListener(MoneyTransferConfirmationFragment fragment, boolean toReport) {
        this.fragment = fragment;
        this.toReport = toReport;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (toReport && fragment.getActivity() != null) {
            ((MoneyTransferActivity) fragment.getActivity()).showReportFragment();
        }
    }
}
