/*
 * Click handler for the input fragment's submit control. It copies the transaction number, amount
 * text and notification number from the inputs into fragment fields, validates them, and either
 * starts the transfer or marks the first failing field. A valid form calls startTransfer when the
 * shared session manager is connected and startDataFetch otherwise. On failure the checks run in a
 * fixed order: transaction type, transaction number, empty amount, zero amount, then unparseable
 * amount. Only the first problem is highlighted and alerted.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class InputSubmitListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    InputSubmitListener(MoneyTransferInputFragment moneyTransferInputFragment) {
        fragment = moneyTransferInputFragment;
    }

    @Override
    public final void onClick(View view) {

        // A submit is valid only with at least one transaction type, a non-empty transaction
        // number, and an amount that parses to a non-zero number.
        boolean service = fragment.transactionTypes.size() != 0;
        boolean hasTransactionNumber = false;
        boolean isZeroAmount = false;

        fragment.transactionNumber = fragment.transactionNumberInput.getText().toString();
        hasTransactionNumber = fragment.transactionNumber.length() != 0;

        boolean validAmount = false;
        fragment.amountText = fragment.amountInput.getText().toString();
        // amountState records the amount state: 0 means zero, 1 means non-zero, -1 means
        // unparseable. For example, "0.00" gives 0 and "1e3" gives 1 because it parses as 1000.0.
        // An empty field leaves amountState as it was.
        if (fragment.amountText.length() != 0) {
            try {
                float amount = Float.parseFloat(fragment.amountText);
                isZeroAmount = amount == 0;
                // validAmount is set only inside the try, after a successful parse. A
                // NumberFormatException therefore leaves it false, whatever the other two checks
                // say.
                validAmount = service && hasTransactionNumber && !isZeroAmount;
                if (isZeroAmount) {
                    fragment.amountState = 0;
                } else {
                    fragment.amountState = 1;
                }
            } catch (NumberFormatException e) {
                fragment.amountState = -1;
            }
        }

        // The notification number is stored without any check, so an empty field goes on as an
        // empty string.
        fragment.notificationNumber = fragment.notificationNumberInput.getText().toString();

        if (validAmount) {
            if (MoneyTransferActivity.manager.isConnected()) {
                fragment.startTransfer();
            } else {
                MoneyTransferInputFragment.startDataFetch(fragment);
            }
        } else {
            // Each error branch resets the other two fields to the normal background before
            // marking its own. A highlight left by an earlier failed click therefore does not
            // linger.
            if (fragment.transactionTypes.size() == 0) {
                fragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background_error);
                fragment.transactionTypeSpinner.requestFocus();
                fragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                fragment.amountInput.setBackgroundResource(R.drawable.edit_text_background);

                MoneyTransferInputFragment.showAlert(fragment, fragment.getString(R.string.not_available));
            } else if (fragment.transactionNumber.length() == 0) {
                fragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                fragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background_error);
                fragment.accountNumberHolder.requestFocus();
                fragment.amountInput.setBackgroundResource(R.drawable.edit_text_background);

                MoneyTransferInputFragment.showAlert(fragment, fragment.getString(R.string.give_account_number));
            } else if (fragment.amountText.length() == 0) {
                fragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                fragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                fragment.amountInput.setBackgroundResource(R.drawable.edit_text_background_error);
                fragment.amountInput.requestFocus();

                MoneyTransferInputFragment.showAlert(fragment, fragment.getString(R.string.give_amount));
            } else if (fragment.amountState == 0) {
                fragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                fragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                fragment.amountInput.setBackgroundResource(R.drawable.edit_text_background_error);
                fragment.amountInput.requestFocus();

                MoneyTransferInputFragment.showAlert(fragment, fragment.getString(R.string.zero_amount_alert));
            } else if (fragment.amountState == -1) {
                fragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                fragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                fragment.amountInput.setBackgroundResource(R.drawable.edit_text_background_error);
                fragment.amountInput.requestFocus();

                MoneyTransferInputFragment.showAlert(fragment, fragment.getString(R.string.invalid_amount));
            }
        }
    }
}
