/*
 * Collects the inputs for a money transfer (country, transaction type, account type, amount and
 * phone numbers) and sends the requests built from them over the connection held by
 * MoneyTransferActivity.manager. onResume registers a receiver and fills the country spinner from
 * the activity's transferItems. onCountrySelected stores the chosen country's id and starts
 * AmountRequestTask, which asks for that country's data. Transaction and account types come from
 * manager.bankInfo, where each service's account-type list has the same index as the service in
 * serviceTypes. startTransfer runs TransferTask, which saves the spinner positions in the
 * activity, fills bankListData and sends the transfer request. All three tasks share
 * MobileMoneySession.progressDialog, and when they report "NOT_CONNECTED" they show the same
 * connection-closed alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.util.ContactNumberResolver;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.util.ArrayList;

/**
 * Input screen for a money transfer. It holds the country, transaction type and account type
 * spinners, the number and amount fields, and background tasks that talk to the shared
 * MoneyTransferActivity.manager.
 */
public final class MoneyTransferInputFragment extends Fragment {
    String transactionNumber = "";
    EditText amountInput;
    ArrayAdapter<String> countryAdapter;
    /**
     * Set to true by AmountRequestTask.onPreExecute each time a country request is started.
     */
    boolean dataRequested = false;
    EditText transactionNumberInput;
    /**
     * Decides whether onResume repopulates the spinners. onCreate sets it to true; onPause and
     * deactivate clear it.
     */
    boolean active;
    String amountText = "";
    Spinner transactionTypeSpinner;
    String callerTag;
    String notificationNumber = "";
    EditText notificationNumberInput;
    int savedPosition;
    boolean confirmMode = false;
    /**
     * Holds the id of the chosen transferItems entry. 0 is the reset value, and AmountRequestTask
     * sends no country request while it is 0.
     */
    int selectedCountryId = 0;
    LinearLayout accountNumberHolder;
    private Button submitButton;
    private LinearLayout notificationNumberHolder;
    private Spinner countrySpinner;
    private ArrayAdapter<String> transactionTypeAdapter;
    /**
     * Backing list of countryAdapter. It is cleared and refilled in place, because the adapter
     * keeps this exact instance.
     */
    private ArrayList<String> countryNames;
    private ScrollView inputHolder;
    private ImageButton contactPicker;
    private ImageButton notificationContactPicker;
    private ArrayList<String> accountTypeNames;
    private ArrayList<Integer> accountTypeIds;
    /**
     * Created once per fragment instance and registered again on every onResume. onStop
     * unregisters it.
     */
    private BroadcastReceiver listUpdateReceiver = new InputFragmentReceiver(this);
    private int selectedProviderId = 0;
    private Spinner accountTypeSpinner;
    private ArrayAdapter<String> accountTypeAdapter;
    /**
     * Created in onResume on the main thread, so work posted from TransferTask's background thread
     * runs on the UI thread.
     */
    private Handler handler;
    private boolean pendingReload = false;
    private int selectedPlanId = 0;
    public static ProgressDialog progressDialog;
    AlertDialog.Builder alertBuilder;
    TextView amountLabel;
    ArrayList<String> transactionTypes;
    /**
     * Replaced by a reference to manager.bankInfo.serviceTypes each time the types are
     * repopulated. The spinner itself shows the copy held in transactionTypes.
     */
    ArrayList<String> serviceTypes;
    /**
     * Index i holds the account types for serviceTypes.get(i); populateAccountTypes depends on
     * this parallel order.
     */
    ArrayList<ArrayList<String>> accountTypesByService;
    int amountState;
    /**
     * Written by FetchDataTask on a background thread and read by TransferTask.onPreExecute on the
     * UI thread. volatile makes the write visible across the two threads.
     */
    public static volatile boolean dataLoaded;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        // The cast requires the host activity to be a MoneyTransferActivity. The tag it reads
        // decides confirm mode for this instance.
        this.callerTag = ((MoneyTransferActivity) this.getActivity()).previousFragmentTag;
        this.confirmMode = "MoneyTransferConfirmFragment".equals(this.callerTag);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_input_layout, parent, false);
        // All list fields are created fresh on every view creation, before the adapters below wrap
        // them. A recreated view therefore never shares lists with an older adapter.
        this.countryNames = new ArrayList<>();
        this.transactionTypes = new ArrayList<>();
        this.accountTypeNames = new ArrayList<>();
        this.accountTypeIds = new ArrayList<>();
        serviceTypes = new ArrayList<>();
        accountTypesByService = new ArrayList<>();
        this.inputHolder = view.findViewById(R.id.input_holder);
        this.accountNumberHolder = view.findViewById(R.id.account_number_holder);
        this.notificationNumberHolder = view.findViewById(R.id.notification_number_holder);
        this.contactPicker = view.findViewById(R.id.contact_picker);
        this.contactPicker.setOnClickListener(new ContactPickerClickListener(this));
        this.notificationContactPicker = view.findViewById(R.id.notification_contact_picker);
        this.notificationContactPicker.setOnClickListener(new NotificationContactClickListener(this));
        this.amountLabel = view.findViewById(R.id.amount_label);
        this.transactionNumberInput = view.findViewById(R.id.transaction_number);
        this.amountInput = view.findViewById(R.id.amount);
        this.notificationNumberInput = view.findViewById(R.id.notification_number);
        this.countrySpinner = view.findViewById(R.id.country_name);
        this.countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));
        // The adapter displays countryNames directly. A later clear() or add() on that list shows
        // up only after notifyDataSetChanged.
        this.countryAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.simple_spinner_item, this.countryNames);
        this.countrySpinner.setAdapter(this.countryAdapter);
        transactionTypeSpinner = view.findViewById(R.id.transaction_type);
        this.transactionTypeAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.simple_spinner_item, this.transactionTypes);
        this.transactionTypeSpinner.setAdapter(this.transactionTypeAdapter);
        accountTypeSpinner = view.findViewById(R.id.account_type);
        this.accountTypeAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.simple_spinner_item, this.accountTypeNames);
        accountTypeSpinner.setAdapter(this.accountTypeAdapter);
        transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectedListener(this));
        this.submitButton = view.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(new InputSubmitListener(this));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.handler = new Handler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bank_list_action");
        intentFilter.addAction("counrty_list_action");
        intentFilter.addAction("login_success_action");
        intentFilter.addAction("retry_amount_request_action");
        // The four actions cover the bank list, the country list, login success and an amount
        // retry. The receiver's handling of them lives in InputFragmentReceiver.
        this.getActivity().registerReceiver(this.listUpdateReceiver, intentFilter);
        // active is false only after onPause() or deactivate. In that case this pass skips
        // repopulating and only re-arms the flag, so the next pass reloads. Entered from onCreate,
        // the flag is already true and the lists are rebuilt.
        if (this.active) {
            this.populateCountries(0);
            // Coming from the report screen starts a fresh transfer: ids, transaction number,
            // amount, notification number and all three text fields are cleared.
            if ("MoneyTransferReportFragment".equals(this.callerTag)) {
                this.selectedCountryId = 0;
                this.selectedProviderId = 0;
                this.selectedPlanId = 0;
                this.transactionNumber = "";
                this.amountText = "";
                this.notificationNumber = "";
                this.transactionNumberInput.setText("");
                this.amountInput.setText("");
                this.notificationNumberInput.setText("");
            } else if ("MoneyTransferConfirmFragment".equals(this.callerTag)) {
                this.populateServiceTypes();
            }
        } else {
            this.active = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is swallowed here so a repeated onStop cannot crash.
        try {
            this.getActivity().unregisterReceiver(this.listUpdateReceiver);
        } catch (IllegalArgumentException ignored) {
        }

    }

    /**
     * Rebuilds the country names in transferItems order, so spinner position i always matches
     * transferItems.get(i). onCountrySelected relies on this match.
     */
    private void populateCountries(int startPosition) {
        this.countryNames.clear();

        for (int i = 0; i < ((MoneyTransferActivity) this.getActivity()).transferItems.size(); ++i) {
            this.countryNames.add(((MoneyTransferActivity) this.getActivity()).transferItems.get(i).getName());
        }

        this.countryAdapter.notifyDataSetChanged();
        // In confirm mode the saved country position from the activity wins and startPosition is
        // ignored.
        if (this.confirmMode) {
            startPosition = ((MoneyTransferActivity) this.getActivity()).countryPosition;
        }

        // The position must lie within the list just built. In confirm mode it is the position
        // that TransferTask saved before the last transfer.
        this.countrySpinner.setSelection(startPosition);
    }

    /**
     * Fills the transaction-type spinner from manager.bankInfo. It also empties the account-type
     * list, so an old service's account types never stay on screen.
     */
    final void populateServiceTypes() {
        this.transactionTypes.clear();
        this.accountTypeNames.clear();
        this.accountTypeIds.clear();
        this.serviceTypes = MoneyTransferActivity.manager.bankInfo.serviceTypes;
        if (this.serviceTypes != null && this.serviceTypes.size() > 0) {
            for (int i = 0; i < this.serviceTypes.size(); ++i) {
                // Values are copied into transactionTypes instead of the field being reassigned,
                // because transactionTypeAdapter keeps the transactionTypes instance.
                this.transactionTypes.add(this.serviceTypes.get(i));
            }
        }

        this.transactionTypeAdapter.notifyDataSetChanged();
        this.accountTypeAdapter.notifyDataSetChanged();
        int startPosition = 0;
        if (this.confirmMode) {
            startPosition = ((MoneyTransferActivity) this.getActivity()).transactionTypePosition;
        }

        this.transactionTypeSpinner.setSelection(startPosition);
        // Account types are filled directly for startPosition rather than waiting for the
        // spinner's selection callback, when serviceTypes holds an entry at that position.
        if (this.serviceTypes != null && startPosition < this.serviceTypes.size()) {
            this.populateAccountTypes(this.serviceTypes.get(startPosition));
        }
    }

    /**
     * Finds the index of serviceType in serviceTypes and shows the account types stored at that
     * index. Example: with serviceTypes ["A","B"] and serviceType "B", index becomes 1 and
     * accountTypesByService.get(1) fills the spinner.
     */
    private void populateAccountTypes(String serviceType) {
        this.accountTypeNames.clear();
        this.accountTypeIds.clear();
        this.serviceTypes = MoneyTransferActivity.manager.bankInfo.serviceTypes;
        this.accountTypesByService = MoneyTransferActivity.manager.bankInfo.accountTypesByService;
        int index = -1;

        // Only the first equal entry counts. If the same name appears twice, the later entry's
        // account types are never shown.
        for (int serviceIndex = 0; serviceIndex < this.serviceTypes.size(); ++serviceIndex) {
            if (this.serviceTypes.get(serviceIndex).equals(serviceType)) {
                index = serviceIndex;
                break;
            }
        }

        if (index == -1) {
            // When no match is found, the lists cleared above stay empty and the account spinner
            // is not reselected.
            Toast.makeText(this.getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
        } else {
            if (this.accountTypesByService != null && this.accountTypesByService.size() > 0) {
                // Reads the list at the matched service's index, so it assumes
                // accountTypesByService has at least index + 1 entries.
                ArrayList<String> accountTypes = this.accountTypesByService.get(index);
                if (accountTypes.size() > 0) {
                    for (int accountIndex = 0; accountIndex < accountTypes.size(); ++accountIndex) {
                        this.accountTypeNames.add(accountTypes.get(accountIndex));
                    }
                }
            }

            this.accountTypeAdapter.notifyDataSetChanged();
            int startPosition = 0;
            // accountTypePosition is meaningful only for the service that was selected when it was
            // saved. Other services reuse the same position.
            if (this.confirmMode) {
                startPosition = ((MoneyTransferActivity) this.getActivity()).accountTypePosition;
            }

            this.accountTypeSpinner.setSelection(startPosition);
        }
    }

    public final void startTransfer() {
        // AsyncTask.execute must be called on the main thread.
        new TransferTask().execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave both fields untouched.
        if (resultCode == Activity.RESULT_OK) {
            String number;
            // 12321: contact picked for the transaction number, 12323: for the notification number
            if (requestCode == 12321) {
                // The contact's number is resolved from the content URI returned by the picker. A
                // null result leaves the field unchanged.
                number = ContactNumberResolver.getInstance().getPhoneNumber(this.getActivity().getApplicationContext(), data.getData());
                if (number != null) {
                    // Every non-digit is removed; for example "+12 (345) 67-8" becomes "12345678".
                    this.transactionNumberInput.setText(number.replaceAll("\\D", ""));
                }
            } else if (requestCode == 12323) {
                number = ContactNumberResolver.getInstance().getPhoneNumber(this.getActivity().getApplicationContext(), data.getData());
                if (number != null) {
                    this.notificationNumberInput.setText(number.replaceAll("\\D", ""));
                }
            }
        }

    }

    static void selectServiceType(MoneyTransferInputFragment fragment, String serviceType) {
        // Gives code outside this class access to the private populateAccountTypes.
        fragment.populateAccountTypes(serviceType);
    }

    static boolean deactivate(MoneyTransferInputFragment fragment) {
        fragment.active = false;
        // Always returns false, whatever the state of the fragment.
        return false;
    }

    static void reloadCountries(MoneyTransferInputFragment fragment, int startPosition) {
        // Gives code outside this class access to the private populateCountries. The startPosition
        // passed in is overridden in confirm mode.
        fragment.populateCountries(startPosition);
    }

    static void onCountrySelected(MoneyTransferInputFragment fragment, int position) {
        // position must be a valid index into transferItems. Because the names were built in the
        // same order, spinner position and list index match.
        fragment.selectedCountryId = ((MoneyTransferActivity) fragment.getActivity()).transferItems.get(position).getId();
        fragment.new AmountRequestTask().execute();
    }

    static void startDataFetch(MoneyTransferInputFragment fragment) {
        fragment.new FetchDataTask().execute();
    }

    static void showAlert(MoneyTransferInputFragment fragment, String message) {
        // Keeps the builder in alertBuilder. Confirming the alert runs AlertOkListener for this
        // fragment.
        fragment.alertBuilder = (new AlertDialog.Builder(fragment.getActivity())).setMessage(message).setPositiveButton(android.R.string.yes, new AlertOkListener(fragment));
        fragment.alertBuilder.show();
    }

    /**
     * Connects through the shared manager and, on success, requests the account data with the
     * session credentials. On success the progress dialog is left showing, since this task does
     * not dismiss it.
     */
    private final class FetchDataTask extends AsyncTask {
        private FetchDataTask() {
        }

        protected final void onPostExecute(Object result) {
            String returnValue = (String) result;
            super.onPostExecute(returnValue);
            // doInBackground returns null on success, so only the "NOT_CONNECTED" string leads to
            // the alert.
            if ("NOT_CONNECTED".equals(returnValue)) {
                if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                    MobileMoneySession.progressDialog.dismiss();
                }

                MoneyTransferInputFragment.this.alertBuilder = (new AlertDialog.Builder(MoneyTransferInputFragment.this.getActivity())).setMessage(MoneyTransferInputFragment.this.getString(R.string.connection_closed_alert)).setPositiveButton(android.R.string.yes, new AlertOkListener(MoneyTransferInputFragment.this));
                MoneyTransferInputFragment.this.alertBuilder.show();
            }

        }

        protected final void onPreExecute() {
            super.onPreExecute();
            if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                MobileMoneySession.progressDialog.dismiss();
            }

            // Any earlier dialog was dismissed just above, so the session field holds only this
            // one. The user can cancel it.
            MobileMoneySession.progressDialog = ProgressDialog.show(MoneyTransferInputFragment.this.getActivity(), MoneyTransferInputFragment.this.getString(R.string.getting_data), MoneyTransferInputFragment.this.getString(R.string.please_wait));
            MobileMoneySession.progressDialog.setCancelable(true);
        }

        protected final Object doInBackground(Object[] params) {
            MoneyTransferActivity.manager.connect();
            if (!MoneyTransferActivity.manager.isConnected()) {
                return "NOT_CONNECTED";
            } else {
                // Set before the data request goes out, which makes a later TransferTask keep the
                // dialog that is already showing instead of opening a new one.
                MoneyTransferInputFragment.dataLoaded = true;
                MoneyTransferRequester.requestData(MoneyTransferActivity.manager.getConnection(), MobileMoneySession.userName, MobileMoneySession.password);
                return null;
            }
        }
    }

    /**
     * Sends the transfer built from the current spinner selections and amount text.
     */
    final class TransferTask extends AsyncTask {
        final MoneyTransferInputFragment fragment = MoneyTransferInputFragment.this;
        private TransferTask() {
        }

        protected final void onPostExecute(Object result) {
            String returnValue = (String) result;
            super.onPostExecute(returnValue);
            if ("NOT_CONNECTED".equals(returnValue)) {
                if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                    MobileMoneySession.progressDialog.dismiss();
                }

                MoneyTransferInputFragment.this.alertBuilder = (new AlertDialog.Builder(MoneyTransferInputFragment.this.getActivity())).setMessage(MoneyTransferInputFragment.this.getString(R.string.connection_closed_alert)).setPositiveButton(android.R.string.yes, new AlertOkListener(MoneyTransferInputFragment.this));
                MoneyTransferInputFragment.this.alertBuilder.show();
            }

        }

        /**
         * Runs on the UI thread before the background step. Besides handling the dialog, it saves
         * the three spinner positions into the activity, where confirm mode reads them back to
         * restore the selections.
         */
        protected final void onPreExecute() {
            super.onPreExecute();
            // Once FetchDataTask has set dataLoaded, the dialog that is already showing is kept
            // and no new one is opened.
            if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing() && !MoneyTransferInputFragment.dataLoaded) {
                MobileMoneySession.progressDialog.dismiss();
            }

            if (!MoneyTransferInputFragment.dataLoaded) {
                MobileMoneySession.progressDialog = ProgressDialog.show(MoneyTransferInputFragment.this.getActivity(), MoneyTransferInputFragment.this.getString(R.string.getting_data), MoneyTransferInputFragment.this.getString(R.string.please_wait));
                MobileMoneySession.progressDialog.setCancelable(true);
            }

            ((MoneyTransferActivity) MoneyTransferInputFragment.this.getActivity()).countryPosition = MoneyTransferInputFragment.this.countrySpinner.getSelectedItemPosition();
            ((MoneyTransferActivity) MoneyTransferInputFragment.this.getActivity()).transactionTypePosition = MoneyTransferInputFragment.this.transactionTypeSpinner.getSelectedItemPosition();
            ((MoneyTransferActivity) MoneyTransferInputFragment.this.getActivity()).accountTypePosition = MoneyTransferInputFragment.this.accountTypeSpinner.getSelectedItemPosition();
        }

        protected final Object doInBackground(Object[] params) {
            // Unlike the other two tasks, this one makes no connect attempt; it only reports
            // "NOT_CONNECTED".
            if (!MoneyTransferActivity.manager.isConnected()) {
                return "NOT_CONNECTED";
            } else {
                // This second check fails only if the connection drops after the first one.
                if (MoneyTransferActivity.manager.isConnected()) {
                    // Both shared request holders are reset before each new transfer, so values
                    // from an earlier attempt do not carry over.
                    if (MoneyTransferActivity.moneyTransferData != null) {
                        MoneyTransferActivity.moneyTransferData.reset();
                    }

                    if (MoneyTransferActivity.bankListData != null) {
                        MoneyTransferActivity.bankListData.reset();
                        // Fields are copied only when both spinners have a selection, the same
                        // condition that guards the request below.
                        if (MoneyTransferInputFragment.this.transactionTypeSpinner.getSelectedItem() != null && MoneyTransferInputFragment.this.accountTypeSpinner.getSelectedItem() != null) {
                            MoneyTransferActivity.bankListData.countryCode = "" + MoneyTransferInputFragment.this.selectedCountryId;
                            MoneyTransferActivity.bankListData.accountType = MoneyTransferInputFragment.this.accountTypeSpinner.getSelectedItem().toString();
                            MoneyTransferActivity.bankListData.transactionType = MoneyTransferInputFragment.this.transactionTypeSpinner.getSelectedItem().toString();
                            MoneyTransferActivity.bankListData.amount = MoneyTransferInputFragment.this.amountInput.getText().toString();
                            // Takes the transactionNumber field, not the text in
                            // transactionNumberInput. The amount, in contrast, is read straight
                            // from its field.
                            MoneyTransferActivity.bankListData.transactionNumber = MoneyTransferInputFragment.this.transactionNumber;
                            MoneyTransferActivity.bankListData.notificationNumber = MoneyTransferInputFragment.this.notificationNumber;
                        }
                    }

                    // If either spinner has no selection, no request is sent and the task returns
                    // null, so the progress dialog stays up.
                    if (MoneyTransferInputFragment.this.transactionTypeSpinner.getSelectedItem() != null && MoneyTransferInputFragment.this.accountTypeSpinner.getSelectedItem() != null) {
                        // A null notification number is sent as an empty string, so the request
                        // always gets a non-null value.
                        if (MoneyTransferInputFragment.this.notificationNumber != null) {
                            MoneyTransferRequester.requestTransfer(MoneyTransferActivity.manager.getConnection(), MobileMoneySession.userName, MobileMoneySession.password, "" + MoneyTransferInputFragment.this.selectedCountryId, MoneyTransferInputFragment.this.transactionTypeSpinner.getSelectedItem().toString(), MoneyTransferInputFragment.this.accountTypeSpinner.getSelectedItem().toString(), MoneyTransferInputFragment.this.amountInput.getText().toString(), MoneyTransferInputFragment.this.notificationNumber);
                        } else {
                            MoneyTransferRequester.requestTransfer(MoneyTransferActivity.manager.getConnection(), MobileMoneySession.userName, MobileMoneySession.password, "" + MoneyTransferInputFragment.this.selectedCountryId, MoneyTransferInputFragment.this.transactionTypeSpinner.getSelectedItem().toString(), MoneyTransferInputFragment.this.accountTypeSpinner.getSelectedItem().toString(), MoneyTransferInputFragment.this.amountInput.getText().toString(), "");
                        }
                    }
                } else {
                    // Posting through handler runs ConnectionClosedRunnable on the UI thread, not
                    // on this background thread.
                    MobileMoneySession.progressDialog.dismiss();
                    MoneyTransferInputFragment.this.handler.post(new ConnectionClosedRunnable(this));
                }

                return null;
            }
        }
    }

    /**
     * Makes sure the manager is connected, then requests the data for selectedCountryId with the
     * session credentials.
     */
    private final class AmountRequestTask extends AsyncTask {
        private AmountRequestTask() {
        }

        protected final void onPostExecute(Object result) {
            String returnValue = (String) result;
            super.onPostExecute(returnValue);
            // A successful run returns null, so the value is checked for null before comparing.
            if (returnValue != null && returnValue.equals("NOT_CONNECTED")) {
                if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                    MobileMoneySession.progressDialog.dismiss();
                }

                MoneyTransferInputFragment.this.alertBuilder = (new AlertDialog.Builder(MoneyTransferInputFragment.this.getActivity())).setMessage(MoneyTransferInputFragment.this.getString(R.string.connection_closed_alert)).setPositiveButton(android.R.string.yes, new AlertOkListener(MoneyTransferInputFragment.this));
                MoneyTransferInputFragment.this.alertBuilder.show();
            }

        }

        protected final void onPreExecute() {
            super.onPreExecute();
            if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                MobileMoneySession.progressDialog.dismiss();
            }

            // Replaces any dialog still showing with a new cancelable one, so only one is ever
            // tracked in the session field.
            MobileMoneySession.progressDialog = ProgressDialog.show(MoneyTransferInputFragment.this.getActivity(), MoneyTransferInputFragment.this.getString(R.string.getting_data), MoneyTransferInputFragment.this.getString(R.string.please_wait));
            MobileMoneySession.progressDialog.setCancelable(true);
            MoneyTransferInputFragment.this.dataRequested = true;
        }

        protected final Object doInBackground(Object[] params) {
            if (!MoneyTransferActivity.manager.isConnected()) {
                Log.v("MoneyTransfer", "not connected");
                // Only one connect attempt is made. If it fails, the check below reports
                // "NOT_CONNECTED".
                MoneyTransferActivity.manager.connect();
            }

            if (MoneyTransferActivity.manager.isConnected()) {
                // An id of 0 is the reset value set in onResume(), so no country request is sent
                // then. The progress dialog from onPreExecute is still shown in that case.
                if (MoneyTransferInputFragment.this.selectedCountryId > 0) {
                    Log.v("MoneyTransfer", "requesting.." + MoneyTransferInputFragment.this.selectedCountryId);
                    MoneyTransferRequester.requestCountryData(MoneyTransferActivity.manager.getConnection(), MobileMoneySession.userName, MobileMoneySession.password, "" + MoneyTransferInputFragment.this.selectedCountryId);
                }

                return null;
            } else {
                // The dialog is dismissed here, and onPostExecute then shows the connection-closed
                // alert.
                MobileMoneySession.progressDialog.dismiss();
                return "NOT_CONNECTED";
            }
        }
    }
}
