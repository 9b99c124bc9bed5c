/*
 * Click handler for the password dialog's OK button that starts the transfer once the typed
 * password matches the one stored under "password" in the "MobileDialer" preferences. On a match
 * it closes the password dialog, shows the fragment's static processing dialog, sets the busy
 * flag, schedules a one-minute timeout and starts ConfirmTransferTask. On a mismatch it shows an
 * error and marks the field, and when the manager is not logged in it shows a non-cancelable
 * alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class PasswordOkClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;

    PasswordOkClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {

        if (MoneyTransferActivity.manager.isLoggedIn()) {

            if (fragment.passwordField.getText().toString().equals(fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", ""))) {
                fragment.passwordDialog.dismiss();
                MoneyTransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
                MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
                MoneyTransferActivity.isTransferBusy = true;
                // The timeout is posted before the task starts; when it runs it does nothing if
                // the receiver has already dismissed and cleared the dialog.
                fragment.handler.postDelayed(new TransactionTimeoutRunnable(this), DateUtils.MINUTE_IN_MILLIS);
                fragment.new ConfirmTransferTask().execute();

            } else {
                fragment.errorMessage.setText(R.string.password_is_not_correct);
                fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background_error);
            }

        } else {
            fragment.passwordDialog.dismiss();
            fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity())
                    .setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkClickListener(fragment, true));
            fragment.alertBuilder.setCancelable(false);
            fragment.alertBuilder.show();
        }
    }
}
