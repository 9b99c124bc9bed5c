/*
 * Drives MoneyTransferActivity under Robolectric against a MoneyServer on a free loopback port. It
 * checks the report screen, the login that lists countries, the input form's spinners and
 * validation, the quote and confirmation screens, the password-checked transfer and the timeout
 * for a pending transfer. setUp starts the server, closes any open MobileMoneySession, empties the
 * moneytransfer table and opens the activity with preferences that point at the server. Because
 * the app answers on other threads and through the main looper, steps wait with
 * TestSupport.waitFor for a fragment, a spinner's contents or a new alert rather than asserting at
 * once. The helpers look up views in the current activity a, so a test that needs other
 * credentials calls open again.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.time.Duration;

import moneyserver.MoneyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A new transfer from MoneyTransferActivity against the money server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {
    /**
     * Fragment tags that shown passes to findFragmentByTag; they must equal the tags the activity
     * gives its fragments.
     */
    static final String REPORT = "MoneyTransferReportFragment", IN = "MoneyTransferInputFragment", CONFIRM = "MoneyTransferConfirmFragment";
    /**
     * A fresh server for each test, so balances and transfer ids start from the data file every
     * time.
     */
    MoneyServer server;
    /**
     * Replaced by each open call; tearDown destroys whichever controller is current.
     */
    ActivityController<MoneyTransferActivity> ctl;
    MoneyTransferActivity a;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which open reads back through getPort and
        // stores in the preferences.
        server = new MoneyServer().start(0);
        MobileMoneySession.getInstance(RuntimeEnvironment.getApplication()).close(); // a session a failed test left open
        // Starting from an empty table keeps counts fixed, such as the single pending transfer
        // bigTransferTimesOutPending waits for.
        CallLogStore.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("moneytransfer", null, null);
        // Logs in as alice with the right password, so most tests begin on the report screen.
        open("secret");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        ctl.destroy();
    }

    @Test
    public void opensWithTitleAndReport() {
        assertEquals("Mobile Money", a.getSupportActionBar().getTitle());
        assertTrue(shown(REPORT));
    }

    @Test
    public void newTransferLogsInAndListsCountries() {
        v(R.id.new_money_transfer).performClick();
        // Captured at once, because later dialogs replace what getLatestDialog returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // items adds a comma after every entry, so three countries in server order read
        // "Kenya,Ghana,Bangladesh,".
        TestSupport.waitFor(() -> shown(IN) && items(R.id.country_name).equals("Kenya,Ghana,Bangladesh,"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void newTransferFailsQuietly() throws Exception {
        // Rebuilds the activity with a wrong password; the server then answers the login with an
        // error line, and the test expects only the progress dialog to close, with no input
        // screen.
        open("wrong");
        v(R.id.new_money_transfer).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        assertFalse(shown(IN));
        // With the listener closed, the next login fails to connect and must raise the "Connection
        // closed" alert.
        server.stop();
        open("secret");
        assertEquals("Connection closed", alertAfter(() -> v(R.id.new_money_transfer).performClick()));
        // progressDialog is a static field, so it is read without an instance; it must also be
        // dismissed after a failed connection.
        assertFalse(MobileMoneySession.progressDialog.isShowing());
    }

    @Test
    public void countryFillsTypesAndAccounts() {
        startNewTransfer();
        // Index 1 is the second country; the label waits for the GHS currency, so the service data
        // has already arrived.
        chooseCountry(1, "GHS");
        assertEquals("Mobile wallet,Bank transfer,", items(R.id.transaction_type));
        assertEquals("Personal,", items(R.id.account_type));
        ((Spinner) v(R.id.transaction_type)).setSelection(1);
        TestSupport.waitFor(() -> items(R.id.account_type).equals("Current,"));
        // Emptying the static manager's service list and rebroadcasting bank_list_action makes the
        // activity rebuild both spinners from no data; both must end up empty.
        MoneyTransferActivity.manager.bankInfo.serviceTypes.clear();
        a.sendBroadcast(new Intent("bank_list_action"));
        TestSupport.waitFor(() -> items(R.id.transaction_type).isEmpty() && items(R.id.account_type).isEmpty());
    }

    @Test
    public void contactButtonsPickDigits() {
        TestSupport.setupContacts();
        Uri phone = TestSupport.addContact(a, "Ann", "+44 (20) 555-0199", false);
        startNewTransfer();
        for (int[] ids : new int[][]{{R.id.contact_picker, R.id.transaction_number}, {R.id.notification_contact_picker, R.id.notification_number}}) {
            v(ids[0]).performClick();
            // Each picker must be started for a result with Phone.CONTENT_URI as its data.
            IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Phone.CONTENT_URI, pick.intent.getData());
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(phone));
            // "+44 (20) 555-0199" must arrive as "44205550199": the plus sign, spaces, brackets
            // and dash are dropped and only digits are kept.
            assertEquals("44205550199", text(ids[1]));
        }
    }

    @Test
    public void validFormShowsQuote() {
        startNewTransfer();
        chooseCountry(0, "KES");
        ((TextView) v(R.id.notification_number)).setText("0799");
        submit("0712345678", "20");
        TestSupport.waitFor(() -> shown(CONFIRM));
        // Worked total: amount 20 plus fee 2.50 plus SMS 0.20 gives 22.70, and the quote message
        // appears exactly as the server words it.
        assertEquals("Kenya|Mobile wallet|Personal|0712345678|20|22.70|0799|0.20|Send 20.00 KES by Mobile wallet (Personal), fee 2.50 KES, SMS 0.20 KES, total 22.70 KES.",
                text(R.id.country_name) + "|" + text(R.id.transaction_type) + "|" + text(R.id.account_type) + "|" + text(R.id.transaction_number) + "|" + text(R.id.amount)
                        + "|" + text(R.id.total_cost) + "|" + text(R.id.notification_number) + "|" + text(R.id.sms_cost) + "|" + text(R.id.money_transfer_confirmation_message_holder));
        // Visible because a notification number was given; without one, confirmSendsTransfer
        // expects GONE.
        assertEquals(View.VISIBLE, v(R.id.sms_cost_holder).getVisibility());
    }

    @Test
    public void submitChecksFormInOrder() {
        startNewTransfer();
        chooseCountry(0, "KES");
        // The account number is checked before the amount, so with both fields empty only the
        // account error is raised.
        assertEquals("Please enter the account number", alertAfter(() -> submit("", "")));
        assertTrue(red(R.id.account_number_holder));
        assertEquals("Please enter the amount", alertAfter(() -> submit("07", "")));
        assertTrue(red(R.id.amount));
        // Only the field that failed this time stays marked; the earlier error background is
        // cleared.
        assertFalse(red(R.id.account_number_holder));
        // "0.00" parses as a number but is not greater than zero, so it gets its own message,
        // unlike "abc".
        assertEquals("The amount must be greater than zero", alertAfter(() -> submit("07", "0.00")));
        assertTrue(red(R.id.amount));
        assertEquals("Invalid amount", alertAfter(() -> submit("07", "abc")));
        assertTrue(red(R.id.amount));
        ((MoneyTransferInputFragment) a.getSupportFragmentManager().findFragmentByTag(IN)).transactionTypes.clear();
        assertEquals("Not available", alertAfter(() -> submit("", "")));
        assertTrue(red(R.id.transaction_type));
        assertFalse(red(R.id.amount));
    }

    @Test
    public void quoteCodesShowTheirMessages() {
        // Requests go straight through MoneyTransferRequester on the static manager's connection,
        // bypassing the form.
        MoneyTransferActivity.manager.connect();
        // Each case is country id, account type, amount and expected alert. The server returns -8
        // for 5, -9 for 5000, -10 for -3, -2 when 999 plus the fee passes the balance, -5 for
        // Savings and -1 for country 9, which the app shows as "Unknown error".
        String[][] cases = {{"1", "Personal", "5", "The amount is below the minimum allowed"},
                {"1", "Personal", "5000", "The amount is above the maximum allowed"}, {"1", "Personal", "-3", "Invalid amount"},
                {"1", "Personal", "999", "Your balance is too low"}, {"1", "Savings", "20", "No rate found for this service"},
                {"9", "Personal", "20", "Unknown error"}};
        for (String[] c : cases) {
            // The amount is the assertion message, so a failure names the case.
            assertEquals(c[2], c[3], alertAfter(() -> MoneyTransferRequester.requestTransfer(MoneyTransferActivity.manager.getConnection(),
                    "alice", "secret", c[0], "Mobile wallet", c[1], c[2], "")));
        }
        // The server leaves the message empty whenever the code is not 0. Here a -8 quote with its
        // own text is injected instead, and the alert must show that text rather than the fixed
        // below-minimum message.
        MoneyTransferData quote = new MoneyTransferData();
        quote.statusCode = "-8";
        quote.message = "Daily limit reached";
        MoneyTransferActivity.manager.amountResponse = quote;
        assertEquals("Daily limit reached", alertAfter(() -> a.sendBroadcast(new Intent("amount_action"))));
    }

    @Test
    public void confirmSendsTransfer() {
        toConfirmation("20");
        // No notification number was entered, so the SMS cost row is hidden.
        assertEquals(View.GONE, v(R.id.sms_cost_holder).getVisibility());
        v(R.id.confirm_button).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        enterPassword(password, "nope");
        // A wrong password keeps the dialog open and writes the error into it.
        assertEquals("password is not correct", ((TextView) password.findViewById(R.id.error_message_holder)).getText().toString());
        enterPassword(password, "secret");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The empty action only waits for the result alert. The id is 1 because each test's new
        // server counts from 1, and the total is 20 plus the 2.50 fee with no SMS, giving 22.50.
        assertEquals("Transfer 1 to 0712345678 is done. Total 22.50 KES.", alertAfter(() -> { }));
        assertFalse(progress.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shown(REPORT));
        ListView list = v(R.id.money_transfer_history);
        // The list loads asynchronously; the adapter must reach two items, and item 1 shows this
        // transfer.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Amount: 20 KES Success", ((TextView) row.findViewById(R.id.pcl_duration)).getText() + " " + ((TextView) row.findViewById(R.id.pcl_type)).getText());
        // The starting balance less the total: 1000.00 - 22.50 = 977.50.
        assertEquals("977.50", server.balance("alice"));
    }

    @Test
    public void bigTransferTimesOutPending() {
        // The server answers status 2 (pending) when the amount is above the country's review
        // amount, and the test relies on 600 being above it.
        toConfirmation("600");
        v(R.id.confirm_button).performClick();
        enterPassword(ShadowDialog.getLatestDialog(), "secret");
        TestSupport.waitFor(() -> CallLogStore.getInstance(a).getPendingTransfers().length == 1);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // After 59 s of main-looper time nothing new has appeared and the session is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MoneyTransferActivity.manager.isLoggedIn());
        // The 60th second brings the "still processing" alert and logs the manager out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Your transaction is still processing, check status later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(MoneyTransferActivity.manager.isLoggedIn());
    }

    @Test
    public void backAndHomeWalkBack() {
        toConfirmation("20");
        // Back on the confirmation screen returns to the input form, Home returns to the report,
        // and Back on the report finishes the activity.
        a.onBackPressed();
        TestSupport.waitFor(() -> shown(IN));
        shadowOf(a).clickMenuItem(android.R.id.home);
        TestSupport.waitFor(() -> shown(REPORT));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void destroyedScreenTakesNoLocalBroadcasts() {
        // open destroys this first activity before building the second, so only the second may
        // react to the local broadcasts below.
        MoneyTransferActivity first = a;
        open("secret");
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("registration_status", "Online"));
        // splash_intent makes the live activity finish; the destroyed one must neither finish nor
        // show the new status.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("splash_intent"));
        TestSupport.waitFor(() -> text(R.id.registration_status).equals("Online") && a.isFinishing());
        assertNotEquals("Online", ((TextView) first.findViewById(R.id.registration_status)).getText().toString());
        assertFalse(first.isFinishing());
    }

    private void open(String password) {
        // Destroying the old activity first unregisters its receivers before a new one is set up.
        if (ctl != null) {
            ctl.destroy();
        }
        // commit writes at once, so the activity built on the next line reads the new host, port
        // and password.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("server_host", "127.0.0.1")
                .putInt("server_port", server.getPort()).putString("username", "alice").putString("password", password).commit();
        ctl = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        a = ctl.get();
    }

    private void startNewTransfer() {
        v(R.id.new_money_transfer).performClick();
        // Three countries in the spinner means the login reply has been shown in full.
        TestSupport.waitFor(() -> shown(IN) && ((Spinner) v(R.id.country_name)).getCount() == 3);
    }

    private void chooseCountry(int i, String currency) {
        ((Spinner) v(R.id.country_name)).setSelection(i);
        TestSupport.waitFor(() -> text(R.id.amount_label).equals("Amount (" + currency + ")"));
    }

    private void submit(String number, String amount) {
        ((TextView) v(R.id.transaction_number)).setText(number);
        ((TextView) v(R.id.amount)).setText(amount);
        v(R.id.submit_button).performClick();
    }

    private void toConfirmation(String amount) {
        startNewTransfer();
        chooseCountry(0, "KES");
        submit("0712345678", amount);
        TestSupport.waitFor(() -> shown(CONFIRM));
    }

    private void enterPassword(Dialog dialog, String password) {
        ((TextView) dialog.findViewById(R.id.confirmation_password)).setText(password);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    /** Runs the action and returns the message of the alert (not a progress dialog) it brings up. */
    private String alertAfter(Runnable action) {
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise the progress
        // dialog would count as the alert being waited for.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private boolean shown(String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    private boolean red(int id) {
        // A field counts as marked when its background was inflated from
        // edit_text_background_error.
        return shadowOf(v(id).getBackground()).getCreatedFromResId() == R.drawable.edit_text_background_error;
    }

    private String items(int id) {
        Spinner s = v(id);
        String all = "";
        for (int i = 0; i < s.getCount(); i++) {
            all += s.getItemAtPosition(i) + ",";
        }
        return all;
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * The generic return lets callers assign straight to Spinner, ListView or View; a wrong type
     * fails with ClassCastException where the value is used.
     */
    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }
}
