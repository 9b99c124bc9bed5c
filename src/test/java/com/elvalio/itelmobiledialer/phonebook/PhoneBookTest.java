/*
 * Tests PhoneBookActivity as the third tab of RootActivity: its All and Favourites pages, sort
 * order and section headers, search from the page field and from the toolbar, the side letter
 * index, the add and open intents, and Back. setUp fills the contacts provider with NAMES (Bob and
 * names starting with Z starred), a starred contact with no number and one presence row for 5Bob.
 * It then builds both activities, links them as parent and current child and selects tab 2. Pages
 * are reached through the pager adapter, and their rows are rendered as "[header]name" text so
 * that expect can compare whole lists while the load finishes asynchronously.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static android.provider.ContactsContract.Contacts;
import static com.elvalio.itelmobiledialer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.data.ContactPresence;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.onyx.v_max.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    /** Contact ids follow this order; "" has an empty name. */
    private static final String[] NAMES = {"Zed", "bill", "Bob", "anna", "3M", "1st", "", "AC/DC"};
    /**
     * Non-letter starts go under "#" ahead of the letters, order ignores case ("AC/DC" before
     * "anna", "bill" before "Bob"), and neither the empty name nor Nonum, which has no number, is
     * listed.
     */
    private static final String ALL = "[#]1st 3M [A]AC/DC anna [B]bill Bob [Z]Zed";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private RootActivity root;
    private PhoneBookActivity activity;

    @Before
    public void setUp() {
        TestSupport.setupContacts();
        // The number "5"+name makes each number distinct and ties the presence row to Bob. The
        // regex is case-sensitive, so only Bob and Zed are starred.
        for (String name : NAMES) TestSupport.addContact(ctx, name, "5" + name, name.matches("Bob|Z.*"));
        ContentValues v = new ContentValues(); // starred, but without a number
        v.put(Contacts.DISPLAY_NAME, "Nonum");
        v.put(Contacts.STARRED, 1);
        ctx.getContentResolver().insert(Contacts.CONTENT_URI, v);
        SQLiteDatabase db = CallLogStore.getInstance(ctx).getWritableDatabase();
        // The table is emptied first, so Bob's row is the only presence entry.
        db.delete("presence", null, null);
        v = new ContentValues();
        v.put("number", "5Bob");
        v.put("presencestate", 2);
        v.put("presencenote", "away");
        db.insert("presence", null, v);
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        activity = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        // Making root the parent and this activity its current child reproduces the tab setup, so
        // Back can switch root's tabs.
        shadowOf(activity).setParent(root);
        shadowOf(root).setCurrentActivity(activity);
        root.getTabHost().setCurrentTab(2);
        // The All page fills asynchronously; tests start once it has rows.
        waitFor(() -> page(0).getListView().getCount() > 0);
    }

    private ContactsFragment page(int i) {
        return (ContactsFragment) activity.pagerAdapter.getItem(i);
    }

    /** Each row the page lists: its header when shown, then its name. */
    private String rows(int page) {
        ListView list = page(page).getListView();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The header view is visible only on the first row of each section.
            if (row.findViewById(R.id.head).getVisibility() == View.VISIBLE)
                s.append('[').append(text(row, R.id.header)).append(']');
            s.append(text(row, R.id.tvName)).append(' ');
        }
        return s.toString().trim();
    }

    private void expect(int page, String rows) {
        try {
            waitFor(() -> rows(page).equals(rows));
        } catch (AssertionError e) {
            assertEquals(rows, rows(page));
        }
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String letters(ContactsFragment page) {
        String letters = "";
        for (int i = 0; i < page.sideIndex.getChildCount(); i++)
            letters += ((TextView) page.sideIndex.getChildAt(i)).getText();
        return letters;
    }

    /** Touches the side index at y; returns the list's selected row and the letter shown. */
    private static String slide(ContactsFragment page, int action, float y) {
        touch(page.sideIndex, action, 5, y);
        idle();
        // Reports the row the list jumped to and the letter in the overlay.
        return page.getListView().getSelectedItemPosition() + " " + page.scrollText.getText();
    }

    private SearchView toolbarSearch() {
        return (SearchView) activity.toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void tabsListAllAndFavouriteContacts() throws Exception {
        TabLayout.Tab allTab = activity.tabLayout.getTabAt(0), favTab = activity.tabLayout.getTabAt(1);
        assertEquals("All Favourites", text(allTab.getCustomView(), R.id.tvTabLabel) + " " + text(favTab.getCustomView(), R.id.tvTabLabel));
        expect(0, ALL);
        // presenceById is private, so it is read by reflection; it fills asynchronously.
        Field field = ContactsFragment.class.getDeclaredField("presenceById");
        field.setAccessible(true);
        Map<Long, ContactPresence> presence = (Map<Long, ContactPresence>) field.get(page(0));
        waitFor(() -> !presence.isEmpty());
        ContactPresence p = presence.values().iterator().next();
        assertEquals("5Bob 2 away", p.number + " " + p.presenceState + " " + p.presenceNote);

        favTab.select();
        // Nonum is starred but has no number, so only Bob and Zed appear.
        expect(1, "[B]Bob [Z]Zed");
        assertTrue(page(1).getUserVisibleHint() && !page(0).getUserVisibleHint());
        // A rightward drag of 280 px moves the pager back to page 0, and the tabs and visible
        // hints follow.
        touch(activity.viewPager, MotionEvent.ACTION_DOWN, 20, 100);
        touch(activity.viewPager, MotionEvent.ACTION_MOVE, 300, 100);
        touch(activity.viewPager, MotionEvent.ACTION_UP, 300, 100);
        idle();
        assertTrue(allTab.isSelected() && !favTab.isSelected());
        assertTrue(page(0).getUserVisibleHint() && !page(1).getUserVisibleHint());
    }

    @Test
    public void searchListsMatchingNames() {
        page(0).searchText.setText("b");
        expect(0, "[B]bill Bob");
        page(0).searchText.setText("");
        expect(0, ALL);
        SearchView search = toolbarSearch();
        // "c/d" finds AC/DC, so matching ignores case and also finds text in the middle of a name.
        search.setQuery("c/d", false);
        expect(0, "[A]AC/DC");
        search.setQuery("", false);
        expect(0, ALL);
    }

    @Test
    public void sideIndexJumpsToSection() {
        ContactsFragment all = page(0);
        assertEquals("#ABZ", letters(all));
        int h = all.sideIndex.getHeight();
        // 2.5/4 of the height lies in the third of four equal slots, B. The list selects row 4,
        // bill, after 1st, 3M, AC/DC and anna.
        assertEquals("4 B", slide(all, MotionEvent.ACTION_DOWN, h * 2.5f / 4)); // in B's quarter
        // A touch below the view clamps to the last letter, Z, and selects row 6, Zed; with no
        // ACTION_UP sent, the overlay stays shown.
        assertEquals("6 Z", slide(all, MotionEvent.ACTION_MOVE, h + 50)); // dragged past the end
        assertTrue(all.scrollText.isShown());
    }

    @Test
    public void addStartsInsertContact() {
        page(0).getView().findViewById(R.id.add_contact).performClick();
        assertEquals(Intent.ACTION_INSERT + " " + Contacts.CONTENT_URI, started());
        activity.toolbar.getMenu().performIdentifierAction(R.id.add_contact, 0);
        assertEquals(Intent.ACTION_INSERT + " " + Contacts.CONTENT_URI, started());
    }

    @Test
    public void tapOpensContact() {
        // Child 1 is 3M, the fifth name inserted, so its contact id is 5.
        page(0).getListView().getChildAt(1).findViewById(R.id.content).performClick(); // 3M
        assertEquals(Intent.ACTION_VIEW + " " + Contacts.CONTENT_URI + "/5", started());
    }

    @Test
    public void backReturnsToDialerTab() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back selects the dialer tab, 0, and finishes neither activity.
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertTrue(!root.isFinishing() && !activity.isFinishing());
    }

    @Test
    public void searchFiltersFavouritesAndEndsWhenThePageIsLeft() {
        toolbarSearch().setQuery("ze", false);
        expect(0, "[Z]Zed");
        activity.tabLayout.getTabAt(1).select();
        idle();
        page(1).searchText.setText("b");
        expect(1, "[B]Bob");
        // Returning to page 0 shows ALL again, so leaving the page ended the "ze" toolbar search.
        activity.tabLayout.getTabAt(0).select();
        expect(0, ALL);
    }

    @Test
    public void sideIndexFollowsTheFilteredList() {
        ContactsFragment all = page(0);
        all.searchText.setText("b");
        expect(0, "[B]bill Bob");
        // The index is rebuilt from the filtered list, so only B remains, and the bottom pixel
        // selects it at row 0.
        assertEquals("B", letters(all));
        assertEquals("0 B", slide(all, MotionEvent.ACTION_DOWN, all.sideIndex.getHeight() - 1));
    }
}
