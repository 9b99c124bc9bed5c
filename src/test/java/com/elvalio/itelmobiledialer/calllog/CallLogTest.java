/*
 * Tests CallLogActivity inside RootActivity under Robolectric, using call rows inserted straight
 * into the calllog table. It checks the four pages' filtering and day headers, row contents,
 * loading of further rows, delete mode, long-press delete, tap-to-dial, and names refreshed from
 * ContactCache. setUp clears the store and the name cache, adds Alice at 5551, and waits for the
 * contact-loaded broadcast. open builds the call-log activity once per test and selects a page.
 * settle, each and shown then read only the rows the ListView has laid out as children.
 */
package com.elvalio.itelmobiledialer.calllog;

import static com.elvalio.itelmobiledialer.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.mobiledialer.onyx.v_max.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // tall enough to lay out every row of a page
public class CallLogTest {
    /**
     * Both in milliseconds; every call date is an offset from today's noon.
     */
    private static final long DAY = 86400000L, HOUR = 3600000L;
    /**
     * Header, name and number are read together, so a hidden header simply adds no word to a row's
     * text.
     */
    private static final int[] TEXTS = {R.id.header, R.id.pcl_name, R.id.pcl_number};
    /**
     * Holds the name cached for 5551 at each contact-loaded broadcast; one entry means the first
     * cache load has finished.
     */
    private final List<String> loaded = new ArrayList<>();
    private Context ctx;
    private long today;
    private RootActivity root;
    private CallLogActivity log;
    private ListView list;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ContactCache.nameByNumber.clear();
        CallLogStore.getInstance(ctx).deleteAllCallLogs();
        TestSupport.setupContacts();
        TestSupport.addContact(ctx, "Alice", "5551", false);
        // Noon keeps calls up to a few hours earlier on the same calendar day, so they stay under
        // the "Today" header.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        today = noon.getTimeInMillis();
        // The receiver is registered before the root activity is built, so a broadcast sent while
        // the root starts is still caught.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                loaded.add(ContactCache.nameByNumber.get("5551"));
            }
        }, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        waitFor(() -> !loaded.isEmpty());
    }

    /**
     * Writes a call row directly, without any app code, so each test controls type, date and
     * duration exactly.
     */
    private void call(String number, int type, long date, String duration, int minInSec) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", duration); // text of an integer
        v.put("mininsec", minInSec);
        CallLogStore.getInstance(ctx).getWritableDatabase().insert("calllog", null, v);
    }

    /**
     * The default is 75 seconds counted in seconds.
     */
    private void call(String number, int type, long date) {
        call(number, type, date, "75", 1);
    }

    /** The call-log tab as the host shows it, then the page's tab tapped; waits for its rows. */
    private void open(int page, int rows) {
        // Only the first open builds the activity and switches the host to the call-log tab; later
        // calls only change the page.
        if (log == null) {
            log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
            shadowOf(log).setParent(root);
            root.getTabHost().setCurrentTab(1);
        }
        log.tabLayout.getTabAt(page).select();
        // The fragment's view is read only once the page is visible, so list refers to the page
        // just selected.
        waitFor(() -> log.pagerAdapter.getItem(page).isVisible());
        list = log.pagerAdapter.getItem(page).getView().findViewById(R.id.list_call_logs);
        // A negative row count skips the wait, for callers that cannot know how many rows will
        // show at first.
        if (rows >= 0) settle(rows);
    }

    private void settle(int rows) {
        // Both counts are checked because laid-out children can lag behind the adapter's count
        // after a reload.
        waitFor(() -> list.getChildCount() == rows && list.getCount() == rows);
    }

    private List<Object> each(Function<View, Object> f) {
        List<Object> out = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are missing; the tall
        // screen qualifier keeps the small test pages fully laid out.
        for (int i = 0; i < list.getChildCount(); i++) out.add(f.apply(list.getChildAt(i)));
        return out;
    }

    /** Each row's shown texts among ids. */
    private List<Object> shown(int... ids) {
        return each(r -> {
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                TextView t = r.findViewById(id);
                // Hidden views are skipped; for example, a row on the same day as the one above it
                // shows no header.
                if (t.isShown()) s.append(' ').append(t.getText());
            }
            return s.toString().trim();
        });
    }

    private void tap(int row) {
        list.getChildAt(row).findViewById(R.id.log_item).performClick();
    }

    /** Clicks a view of the page (select-all header), then lets it lay out. */
    private void click(int id) {
        ((View) list.getParent()).findViewById(id).performClick();
        // An always-true condition runs the main looper once and returns, so pending layout and
        // callbacks are done before the next check.
        waitFor(() -> true);
    }

    private void menu(int id) {
        // The menu is driven through onMenuItemSelected with the toolbar's real item, so the same
        // handler runs as for a tap.
        log.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(id));
        waitFor(() -> true);
    }

    private MenuItem item(int id) {
        return ((Toolbar) log.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * In delete mode the select-all header and every row's checkbox show, delete is hidden and
     * deleteOK is visible; outside delete mode it is the reverse.
     */
    private void assertDeleteMode(boolean on) {
        View page = (View) list.getParent();
        assertEquals(on, page.findViewById(R.id.select_all_header).isShown());
        for (Object box : each(r -> r.findViewById(R.id.item_select).isShown())) assertEquals(on, box);
        assertEquals(!on, item(R.id.delete).isVisible());
        assertEquals(on, item(R.id.deleteOK).isVisible());
    }

    @Test
    public void rootTabsContactCacheAndBack() {
        // Exactly one cache load has been reported, and it already held Alice's name.
        assertEquals("[Alice]", loaded.toString());
        List<Object> tabs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            root.getTabHost().setCurrentTab(i);
            ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(root.getTabHost()).getCurrentTabSpec());
            tabs.add(tab.getIndicatorLabel());
            tabs.add(tab.getContentAsIntent().getComponent().getClassName());
        }
        assertEquals(asList("Dialer", ITelMobileDialerGUI.class.getName(), "Call log",
                CallLogActivity.class.getName(), "Contacts", PhoneBookActivity.class.getName()), tabs);
        open(0, 0);
        // The first back press returns the host to the dialer tab without finishing; the second
        // press finishes the host.
        log.onBackPressed();
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertFalse(root.isFinishing());
        log.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void pagesListTheirTypesNewestFirstUnderDayHeaders() {
        // Types 0 to 3 go to different pages: page 0 shows every type, page 1 types 0 and 1, page
        // 2 type 2, and page 3 type 3; all rows are newest first.
        call("5553", 3, today - 3 * DAY);
        call("5550", 0, today);
        call("5554", 1, today - 3 * DAY - HOUR);
        call("5552", 2, today - DAY);
        call("5551", 1, today - HOUR);
        String day = new SimpleDateFormat("dd, MMM yyyy").format(new Date(today - 3 * DAY));
        open(0, 5);
        // Only a day's first row has a header, which is why Alice and 5554 show none. An unknown
        // number fills the name view and shows "Unknown" as its number, and older days use the
        // "dd, MMM yyyy" pattern.
        assertEquals(asList("Today 5550 Unknown", "Alice 5551", "Yesterday 5552 Unknown",
                day + " 5553 Unknown", "5554 Unknown"), shown(TEXTS));
        open(1, 3);
        assertEquals(asList("Today 5550 Unknown", "Alice 5551", day + " 5554 Unknown"), shown(TEXTS));
        open(2, 1);
        assertEquals(asList("Yesterday 5552 Unknown"), shown(TEXTS));
        open(3, 1);
        assertEquals(asList(day + " 5553 Unknown"), shown(TEXTS));
    }

    @Test
    public void rowShowsTimeTypeIconDurationAndMissedInRed() {
        // Durations are traced as follows: "3" with 0 gives "3 min", 75 seconds gives 1:15, 605
        // gives 10:05, and 5 gives 0:05.
        call("5551", 2, today, "3", 0);
        call("5559", 1, today - HOUR, "75", 1);
        call("5558", 0, today - 2 * HOUR, "605", 1);
        call("5557", 3, today - 3 * HOUR, "5", 1);
        open(0, 4);
        assertEquals(asList("Alice 5551 3 min", "5559 Unknown 1:15", "5558 Unknown 10:05",
                "5557 Unknown 0:05"), shown(R.id.pcl_name, R.id.pcl_number, R.id.pcl_duration));
        // Type 2 gets the missed icon, 1 incoming, 0 outgoing and 3 outgoing_callthrough, and only
        // the missed call's name is red.
        assertEquals(asList(R.drawable.missed, R.drawable.incoming, R.drawable.outgoing,
                R.drawable.outgoing_callthrough), each(r -> shadowOf(((ImageView) r.findViewById(R.id.pcl_type))
                .getBackground()).getCreatedFromResId()));
        int red = ctx.getColor(R.color.red), black = ctx.getColor(R.color.black);
        assertEquals(asList(red, black, black, black),
                each(r -> ((TextView) r.findViewById(R.id.pcl_name)).getCurrentTextColor()));
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(today)),
                ((TextView) list.getChildAt(0).findViewById(R.id.pcl_time)).getText().toString());
    }

    @Test
    public void bindingLastRowLoadsNextPageInPlace() {
        // Sixty calls one minute apart; the first load holds only 50 of them.
        for (int i = 0; i < 60; i++) call("6" + i, 0, today - i * 60000L);
        open(0, -1);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(50, list.getCount());
        while (list.getLastVisiblePosition() < 49) list.scrollListBy(100);
        int first = list.getFirstVisiblePosition(), top = list.getChildAt(0).getTop();
        waitFor(() -> list.getCount() == 60);
        // The first visible row and its offset are unchanged, so the ten added rows are appended
        // without the list jumping.
        assertEquals(first, list.getFirstVisiblePosition());
        assertEquals(top, list.getChildAt(0).getTop());
    }

    @Test
    public void deleteModeRemovesTickedOrAllCalls() {
        // Numbers 7000 to 7003 with types 0 to 3, one hour apart.
        for (int i = 0; i < 4; i++) call("700" + i, i, today - i * HOUR);
        open(0, 4);
        assertDeleteMode(false);
        menu(R.id.delete);
        assertDeleteMode(true);
        // Tapping row 1 twice ticks and then unticks it, so only 7000 is deleted, leaving 7001 to
        // 7003.
        tap(0);
        tap(1);
        tap(1);
        menu(R.id.deleteOK);
        settle(3);
        assertEquals(asList("7001", "7002", "7003"), shown(R.id.pcl_name));
        assertDeleteMode(false);
        menu(R.id.delete);
        tap(1);
        // The header's action button also deletes the ticked row, 7002.
        click(R.id.take_action);
        settle(2);
        assertEquals(asList("7001", "7003"), shown(R.id.pcl_name));
        assertDeleteMode(false);
        menu(R.id.delete);
        click(R.id.edit_option_select_all);
        assertEquals(asList(true, true), each(r -> ((CheckBox) r.findViewById(R.id.item_select)).isChecked()));
        menu(R.id.deleteOK);
        settle(0);
        assertDeleteMode(false);
        menu(R.id.delete);
        // With the list empty, the delete item does not enter delete mode.
        assertDeleteMode(false);
    }

    @Test
    public void selectAllOnAFilteredPageDeletesOnlyItsCalls() {
        for (int i = 0; i < 4; i++) call("700" + i, i, today - i * HOUR);
        // Page 2 shows only the type 2 call, 7002, so select-all ticks just that one.
        open(2, 1);
        menu(R.id.delete);
        click(R.id.edit_option_select_all);
        menu(R.id.deleteOK);
        settle(0);
        open(0, 3);
        // The other pages' calls remain; select-all acted only on the rows of its own page.
        assertEquals(asList("7000", "7001", "7003"), shown(R.id.pcl_name));
    }

    @Test
    public void longPressMenuDeletesThatCall() {
        for (int i = 0; i < 3; i++) call("700" + i, 0, today - i * HOUR);
        open(0, 3);
        // The long press is consumed, and the dialog's first entry, Delete, removes only the
        // pressed row, 7001.
        assertTrue(list.getChildAt(1).findViewById(R.id.log_item).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        settle(2);
        assertEquals(asList("7000", "7002"), shown(R.id.pcl_name));
    }

    @Test
    public void tapDialsTheNumber() {
        call("5551", 0, today);
        ITelMobileDialerGUI dialer = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
        // The dialer is made the host's current child so that the tapped number can reach its dial
        // field.
        shadowOf(root).setCurrentActivity(dialer);
        open(0, 1);
        tap(0);
        // A tap switches the host to the dialer tab and fills in the row's number.
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertEquals("5551", ((TextView) dialer.findViewById(R.id.dial_number)).getText().toString());
    }

    @Test
    public void cacheLoadShowsNewNames() {
        call("5552", 0, today);
        open(0, 1);
        // 5552 starts unknown; after Bob is added and the cache reloads, the shown rows update
        // without reopening the page.
        assertEquals(asList("5552 Unknown"), shown(R.id.pcl_name, R.id.pcl_number));
        TestSupport.addContact(ctx, "Bob", "5552", false);
        ContactCache.load(ctx);
        waitFor(() -> shown(R.id.pcl_name, R.id.pcl_number).equals(asList("Bob 5552")));
    }
}
