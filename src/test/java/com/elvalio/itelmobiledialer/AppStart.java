/*
 * Starts the app's screens under Robolectric and prints the visible text of each one. It runs
 * against a local MoneyServer and a contacts provider holding two contacts, with three calls in
 * the call log. The server port and login go into preferences before any activity is built. The
 * three tab activities are built apart from RootActivity and attached to it as its children, with
 * the dialer marked current. After a fixed wait while the main looper runs, each tab is selected
 * in turn and the window's view tree is walked.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;

import moneyserver.MoneyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README "Start": the app in Robolectric with its stand-ins; prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, so the real port is read back with getPort
        // and stored for the app.
        MoneyServer server = new MoneyServer().start(0);
        ctx.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("server_port", server.getPort())
                .putString("username", "alice").putString("password", "secret").commit();
        TestSupport.setupContacts();
        TestSupport.addContact(ctx, "Alice Moyo", "0712345678", true);
        TestSupport.addContact(ctx, "Bob Mensah", "0244123456", false);
        long now = System.currentTimeMillis();
        // Each row is number, type, duration and mininsec; mininsec 1 marks the duration as
        // seconds, so 75 is shown as 1:15, while 0 shows whole minutes.
        for (String[] c : new String[][]{{"0712345678", "0", "75", "1"}, {"0244123456", "2", "0", "1"}, {"0880001111", "3", "4", "0"}}) {
            ContentValues v = new ContentValues();
            v.put("number", c[0]);
            v.put("type", c[1]);
            v.put("duration", c[2]);
            v.put("mininsec", c[3]);
            // Each call is dated one hour before the previous one, so the first row is the newest.
            v.put("date", now -= 3_600_000);
            CallLogStore.getInstance(ctx).getWritableDatabase().insert("calllog", null, v);
        }

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Activity[] tabs = {Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get(),
                Robolectric.buildActivity(CallLogActivity.class).setup().get(),
                Robolectric.buildActivity(PhoneBookActivity.class).setup().get()};
        for (Activity tab : tabs) {
            // The host's part: Robolectric's TabHost starts no child activities.
            shadowOf(tab).setParent(root);
        }
        // Marks the dialer as the host's current child, as if its tab were showing.
        shadowOf(root).setCurrentActivity(tabs[0]);
        MoneyTransferActivity money = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The condition depends only on the clock, so this runs the main looper for the full three
        // seconds rather than stopping early.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end); // loaders, contact cache, server replies

        print("RootActivity", root);
        for (int i = 0; i < tabs.length; i++) {
            // Switching tabs changes which child content is on screen, so the walk then finds that
            // tab's views.
            root.getTabHost().setCurrentTab(i);
            print("RootActivity tab " + root.getTabHost().getCurrentTabTag(), tabs[i]);
        }
        print("MoneyTransferActivity", money);
        server.stop();
    }

    private static void print(String screen, Activity activity) {
        System.out.println("=== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        walk(activity.getWindow().getDecorView());
    }

    private static void walk(View view) {
        // Off screen, as the pager's other pages are, is not shown.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped, so only text the user would read is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            walk(((ViewGroup) view).getChildAt(i));
        }
    }
}
