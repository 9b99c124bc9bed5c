/*
 * Tests the money-transfer report screen against a local MoneyServer: how stored transfers are
 * listed and coloured, and how pending ones are settled when the screen opens or when reload is
 * pressed. setUp points the stored server address and login at the fresh server and empties the
 * transfer table. serverTransfer creates a pending transfer over the server's line protocol and
 * stores it as pending. open rebuilds the activity, and status, row and rowText read list rows by
 * asking the adapter for fresh views.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.database.MoneyTransaction;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;

import moneyserver.MoneyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report screen of MoneyTransferActivity, its pending transfers and status checks. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferReportTest {
    /**
     * A new server on a free port for each test, stopped in tearDown.
     */
    MoneyServer server;
    ActivityController<MoneyTransferActivity> ctl;
    MoneyTransferActivity a;
    CallLogStore store;

    @Before
    public void setUp() throws Exception {
        server = new MoneyServer().start(0);
        MobileMoneySession.getInstance(RuntimeEnvironment.getApplication()).close(); // a session a failed test left open
        // The app reads the server address and login from these preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("server_host", "127.0.0.1")
                .putInt("server_port", server.getPort()).putString("username", "alice").putString("password", "secret").commit();
        store = CallLogStore.getInstance(RuntimeEnvironment.getApplication());
        store.getWritableDatabase().delete("moneytransfer", null, null);
        MoneyTransferConfirmationFragment.progressDialog = null; // a transfer an earlier test left waiting
    }

    @After
    public void tearDown() throws Exception {
        // Static state shared across tests is reset here; ctl.destroy expects every test to have
        // called open.
        MoneyTransferActivity.isTransferBusy = false;
        SIPProvider.getConfig().VOIP = true;
        ContactCache.nameByNumber.remove("0711");
        server.stop();
        ctl.destroy();
    }

    @Test
    public void listsTransfersNewestFirstUnderDays() {
        ContactCache.nameByNumber.put("0711", "Ann");
        // d2 falls on a later day than d1 and d0, and d1 is an hour after d0 on the same day.
        long d1 = date(1, 9), d2 = date(2, 10), d0 = date(1, 8);
        // Status 0 is shown as Failed in red, 1 as Success in green, and 2 as Pending in orange.
        store.insert(new MoneyTransaction(2, "0722", "30 KES", 0, d1));
        store.insert(new MoneyTransaction(1, "0711", "20 KES", 1, d2));
        store.insert(new MoneyTransaction(3, "0733", "5 KES", 2, d0));
        MoneyTransferActivity.isTransferBusy = true; // a busy screen resends nothing
        open();
        ListView list = v(R.id.money_transfer_history);
        // Five entries: two day headers plus three transfers, with the newest day first.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(day(d2), text(row(0), R.id.pcl_header));
        // A cached number shows the name and then the number; an unknown one shows the number and
        // then "Unknown", and the amount is prefixed with "Amount: ".
        assertEquals("Ann|0711|" + time(d2) + "|Amount: 20 KES|Success", rowText(1));
        assertEquals(day(d1), text(row(2), R.id.pcl_header));
        assertEquals("0722|Unknown|" + time(d1) + "|Amount: 30 KES|Failed", rowText(3));
        assertEquals("0733|Unknown|" + time(d0) + "|Amount: 5 KES|Pending", rowText(4));
        assertEquals(a.getColor(R.color.appGreen), color(1));
        assertEquals(a.getColor(R.color.red), color(3));
        assertEquals(a.getColor(R.color.orange), color(4));
        // The pending transfer was not resent, so it is still pending.
        assertEquals(1, store.getPendingTransfers().length);
    }

    @Test
    public void openingSettlesPendingTransfers() throws Exception {
        serverTransfer();
        serverTransfer();
        open();
        // Opening checks each pending transfer with the server; both become Success there and in
        // the store.
        TestSupport.waitFor(() -> "Success".equals(status(1)) && "Success".equals(status(2)));
        assertEquals(1, server.status(1));
        assertEquals(1, server.status(2));
        assertEquals(0, store.getPendingTransfers().length);
    }

    @Test
    public void reloadButtonAndMenuResendPending() throws Exception {
        open();
        // With nothing pending, the button opens no dialog and the menu item shows a toast
        // instead.
        v(R.id.reload_pending_transaction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(a).clickMenuItem(R.id.reload);
        assertEquals("no pending item in list", ShadowToast.getTextOfLatestToast());
        serverTransfer();
        // With one transfer pending, both the button and the menu item resend it until the server
        // reports success.
        v(R.id.reload_pending_transaction).performClick();
        TestSupport.waitFor(() -> "Success".equals(status(1)));
        serverTransfer();
        shadowOf(a).clickMenuItem(R.id.reload);
        TestSupport.waitFor(() -> "Success".equals(status(1)) && "Success".equals(status(2)));
    }

    @Test
    public void showsBackgroundFile() throws Exception {
        open();
        // With no file present, the image view is left empty.
        assertNull(((ImageView) v(R.id.background_image_view)).getDrawable());
        // Writes the bytes decoded from this Base64 text into the files dir; the next open shows
        // them.
        Files.write(new File(a.getFilesDir(), "background.png").toPath(), Base64.getDecoder()
                .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        open();
        assertNotNull(((ImageView) v(R.id.background_image_view)).getDrawable());
    }

    @Test
    public void splashClosesAndDialpadShowsStatus() {
        open();
        // The dialpad broadcast's registration_status extra becomes the visible status text.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("registration_status", "Registered"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Registered", ((TextView) v(R.id.registration_status)).getText().toString());
        assertEquals(View.VISIBLE, v(R.id.registration_status).getVisibility());
        // The splash broadcast finishes the screen.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("splash_intent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // With VOIP off, a fresh screen hides the status view and leaves its space in place.
        SIPProvider.getConfig().VOIP = false;
        open();
        assertEquals(View.INVISIBLE, v(R.id.registration_status).getVisibility());
    }

    /** Makes a pending transfer on the server and stores it as the app does. */
    private void serverTransfer() throws Exception {
        // The protocol is tab-separated lines; the second field of the LOGIN reply is a token, and
        // the second field of the TRANSFER reply is the new transfer id.
        try (Socket s = new Socket("127.0.0.1", server.getPort())) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out.print("LOGIN\talice\tsecret\n");
            out.flush();
            String token = in.readLine().split("\t")[1];
            out.print("TRANSFER\t" + token + "\talice\tsecret\t2\tMobile wallet\tPersonal\t0711\t301\t\n");
            out.flush();
            int id = Integer.parseInt(in.readLine().split("\t")[1]);
            // Stored with status 2 as pending; the date now minus id places later ids lower in the
            // list.
            store.insert(new MoneyTransaction(id, "0711", "301 GHS", 2, System.currentTimeMillis() - id));
        }
    }

    private void open() {
        // The previous screen is destroyed before a fresh one runs the full create path.
        if (ctl != null) {
            ctl.destroy();
        }
        ctl = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        a = ctl.get();
    }

    private String status(int position) {
        ListView list = v(R.id.money_transfer_history);
        // Returns null until the row exists, so waitFor keeps polling instead of failing.
        return list.getAdapter() == null || list.getAdapter().getCount() <= position ? null : text(row(position), R.id.pcl_type);
    }

    private String rowText(int position) {
        View r = row(position);
        return text(r, R.id.pcl_name) + "|" + text(r, R.id.pcl_number) + "|" + text(r, R.id.pcl_time) + "|" + text(r, R.id.pcl_duration) + "|" + text(r, R.id.pcl_type);
    }

    private View row(int position) {
        ListView list = v(R.id.money_transfer_history);
        // A null convertView makes the adapter build a new row for any position, including rows
        // not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int color(int position) {
        return ((TextView) row(position).findViewById(R.id.pcl_type)).getCurrentTextColor();
    }

    private static long date(int day, int hour) {
        return new GregorianCalendar(2024, 2, day, hour, 0).getTimeInMillis();
    }

    private static String day(long date) {
        // The default date format matches the list's day headers.
        return DateFormat.getDateInstance().format(new Date(date));
    }

    private static String time(long date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date));
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }
}
