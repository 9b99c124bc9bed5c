/*
 * Runs one minute after the password is accepted and, if the processing dialog is still showing,
 * stops waiting. It closes the dialog, shows a non-cancelable alert saying the transaction is
 * still processing, clears the busy flag and logs out the session. When the receiver has already
 * closed and cleared the dialog, it does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class TransactionTimeoutRunnable implements Runnable {
    final PasswordOkClickListener listener;

    TransactionTimeoutRunnable(PasswordOkClickListener listener) {
        this.listener = listener;
    }

    public final void run() {

        if (MoneyTransferConfirmationFragment.progressDialog != null && MoneyTransferConfirmationFragment.progressDialog.isShowing()) {
            MoneyTransferConfirmationFragment.progressDialog.dismiss();
            listener.fragment.alertBuilder = new AlertDialog.Builder(listener.fragment.getActivity())
                    .setMessage(listener.fragment.getString(R.string.your_transaction_is_processing_check_status_later))
                    .setPositiveButton(android.R.string.yes, new AlertOkClickListener(listener.fragment, false));
            listener.fragment.alertBuilder.setCancelable(false);
            listener.fragment.alertBuilder.show();
            MoneyTransferActivity.isTransferBusy = false;
            MobileMoneySession.getInstance(listener.fragment.getActivity()).logout();
        }
    }
}
