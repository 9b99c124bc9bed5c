/*
 * Handles the confirm button. When the manager shared by MoneyTransferActivity reports a login, it
 * shows the fragment's password dialog with an empty field, empty error text and the field's
 * normal background. Otherwise it shows an alert that cannot be cancelled.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConfirmClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;

    ConfirmClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (MoneyTransferActivity.manager.isLoggedIn()) {
            fragment.passwordDialog.show();
            // The field and error text are reset on each opening, so the dialog never shows the
            // previous attempt.
            fragment.passwordField.setText("");
            fragment.errorMessage.setText("");
            fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background);
        } else {
            fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity())
                    .setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkClickListener(fragment, true));
            // With cancelling off, only the button closes the alert, and it always returns to the
            // report screen.
            fragment.alertBuilder.setCancelable(false);
            fragment.alertBuilder.show();
        }
    }
}
