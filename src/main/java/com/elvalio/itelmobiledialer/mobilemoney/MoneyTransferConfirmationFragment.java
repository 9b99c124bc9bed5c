/*
 * Confirmation screen that fills its fields from the static bank list and amount response data
 * held on MoneyTransferActivity, then lets the user confirm the transfer. The confirm and back
 * buttons and the OK button of a separate password dialog get listener objects that keep this
 * fragment and read its package-visible fields, such as passwordDialog, passwordField,
 * errorMessage, alertBuilder and handler. ConfirmTransferTask sends the transfer request off the
 * main thread and posts a toast back through handler when the session is gone. The static
 * progressDialog is shared with the password listener, the timeout runnable and the broadcast
 * receiver, which close and clear it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.mobiledialer.onyx.v_max.R;

public final class MoneyTransferConfirmationFragment extends Fragment {

    private Context context;
    AlertDialog.Builder alertBuilder;
    Dialog passwordDialog;
    EditText passwordField;
    TextView errorMessage;

    /**
     * Static so that the receiver handling the transfer result and the timeout runnable can
     * dismiss it and reset it to null without holding this fragment.
     */
    public static ProgressDialog progressDialog;

    private LinearLayout notificationNumberHolder, smsCostHolder;

    private TextView countryName,
            confirmationMessage,
            transactionType,
            accountType,
            transactionNumber,
            amount,
            totalCost,
            smsCost,
            notificationNumber;
    private TextView amountLabel;

    private Button okButton, confirmButton, backButton;

    /**
     * Created in onCreateView on the thread that builds the view, so posted runnables run there;
     * the password listener and ConfirmTransferTask both need it set before they use it.
     */
    Handler handler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View transferConfirmView = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);

        handler = new Handler();

        countryName = transferConfirmView.findViewById(R.id.country_name);
        confirmationMessage = transferConfirmView.findViewById(R.id.money_transfer_confirmation_message_holder);

        transactionType = transferConfirmView.findViewById(R.id.transaction_type);
        accountType = transferConfirmView.findViewById(R.id.account_type);

        transactionNumber = transferConfirmView.findViewById(R.id.transaction_number);
        amount = transferConfirmView.findViewById(R.id.amount);

        totalCost = transferConfirmView.findViewById(R.id.total_cost);
        smsCost = transferConfirmView.findViewById(R.id.sms_cost);

        smsCostHolder = transferConfirmView.findViewById(R.id.sms_cost_holder);

        notificationNumber = transferConfirmView.findViewById(R.id.notification_number);
        notificationNumberHolder = transferConfirmView.findViewById(R.id.notification_number_holder);

        confirmButton = transferConfirmView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        backButton = transferConfirmView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this));

        // Built again each time the view is created; its views are found through the dialog rather
        // than the fragment view because they come from a separate layout.
        passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
        View passwordView = getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null);
        passwordDialog.setContentView(passwordView);
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);
        errorMessage = passwordDialog.findViewById(R.id.error_message_holder);
        passwordField = passwordDialog.findViewById(R.id.confirmation_password);
        okButton = passwordDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new PasswordOkClickListener(this));

        amountLabel = transferConfirmView.findViewById(R.id.amount_label);

        // setting dynamic data
        transactionType.setText(MoneyTransferActivity.bankListData.transactionType);
        accountType.setText(MoneyTransferActivity.bankListData.accountType);
        transactionNumber.setText(MoneyTransferActivity.bankListData.transactionNumber);
        amount.setText(MoneyTransferActivity.bankListData.amount);
        totalCost.setText(MoneyTransferActivity.moneyTransferData.totalCost);
        // With no notification number, both the number row and the SMS cost row are hidden, so
        // smsCost is left unset in that case.
        if (MoneyTransferActivity.bankListData.notificationNumber.length() > 0) {
            notificationNumber.setText(MoneyTransferActivity.bankListData.notificationNumber);
            smsCost.setText(MoneyTransferActivity.moneyTransferData.smsCost);
        } else {
            notificationNumberHolder.setVisibility(View.GONE);
            smsCostHolder.setVisibility(View.GONE);
        }
        confirmationMessage.setText(MoneyTransferActivity.moneyTransferData.message);
        countryName.setText(lookupCountryName(MoneyTransferActivity.bankListData.countryCode));
        // With an amount string of "Amount" and currency code "USD" the label reads "Amount
        // (USD)"; manager.currency must be non-null at this point.
        amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.manager.currency.currencyCode));

        context = getActivity();

        return transferConfirmView;
    }

    /**
     * Linear search that turns each item's id into a string by concatenation with "" and returns
     * the name of the first item equal to the code, so id 44 matches code "44". It returns an
     * empty string when nothing matches, leaving the country field blank, and it casts the host
     * activity, so the fragment must be attached to a MoneyTransferActivity.
     */
    private String lookupCountryName(String countryCode) {
        for (int i = 0; i < ((MoneyTransferActivity) getActivity()).transferItems.size(); i++) {
            if (("" + ((MoneyTransferActivity) getActivity()).transferItems.get(i).getId()).equals(countryCode))
                return ((MoneyTransferActivity) getActivity()).transferItems.get(i).getName();
        }

        return "";
    }

    /**
     * Inner rather than static so it can reach the fragment's handler; the fragment field exposes
     * the outer instance to ConfirmTaskClosedToastRunnable.
     */
    final class ConfirmTransferTask extends AsyncTask {
        final MoneyTransferConfirmationFragment fragment = MoneyTransferConfirmationFragment.this;

        @Override
        protected final Object doInBackground(Object[] voids) {

            // No login is attempted here, unlike LoadDataTask; the request carries the session
            // credentials and every field of the bank list data.
            if (MoneyTransferActivity.manager.isLoggedIn()) {
                MoneyTransferRequester.requestTransfer(MoneyTransferActivity.manager.getToken(), MobileMoneySession.sessionUser, MobileMoneySession.sessionPassword, MoneyTransferActivity.bankListData.countryCode, MoneyTransferActivity.bankListData.transactionType, MoneyTransferActivity.bankListData.accountType, MoneyTransferActivity.bankListData.transactionNumber, MoneyTransferActivity.bankListData.amount, MoneyTransferActivity.bankListData.notificationNumber);
            } else {
                // When the session is gone, the shared session progress dialog is closed and the
                // toast is posted through the fragment handler.
                MobileMoneySession.progressDialog.dismiss();
                handler.post(new ConfirmTaskClosedToastRunnable(this));
            }

            return null;
        }
    }
}
