/*
 * Shows the device's contacts that have a phone number, either all of them or only favorites, as
 * an alphabetical list with letter headers, a draggable side letter index and a search filter. Two
 * loaders feed it. Loader 0 returns the contact cursor, which is swapped into the CursorAdapter
 * and used to rebuild the side index. Loader 1 fills a presence map keyed by contact id. Typing in
 * the search box calls filterContacts, which restarts loader 0 so that onCreateLoader builds a
 * filtered URI. Drags on the side index add up in static offsets, and scrollToSection turns those
 * into a list selection.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactPresence;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so all instances share them. IndexScrollGestureListener subtracts each drag distance
     * from them, and scrollToSection reads the Y value.
     */
    static float scrollOffsetX, scrollOffsetY;
    /**
     * Updated by TouchOffsetGestureListener in the same way as the scroll offsets.
     */
    static float touchOffsetX, touchOffsetY;
    /**
     * Set in each onCreateView. The ContactsAdapter constructor reads it, so the adapter can only
     * be built after the first onCreateView.
     */
    static Context appContext;
    /**
     * Static, so setting it in any instance is seen by all of them. It is set true on creation, on
     * each contact load and in onResume().
     */
    public static boolean needsRefresh = true;
    /**
     * Decides what onCreateLoader returns for loader 0. newInstance sets it before the fragment is
     * attached, and it defaults to all.
     */
    public ContactType contactType = ContactType.all;
    /**
     * Null means no filter. filterContacts never stores an empty string here; it stores null
     * instead.
     */
    String searchQuery;
    SearchView searchView;
    GestureDetector gestureDetector;
    ContactsAdapter adapter;
    private String[] projection;
    private View rootView = null;
    private ListView listView = null;
    private Bundle savedState;
    private ListScrollListener indexScrollListener;
    private RelativeLayout mainWindow = null;
    TextView scrollText = null;
    CustomLinearLayout sideIndex = null;
    private ViewTreeObserver treeObserver = null;
    EditText searchText = null;
    private ImageButton addContactButton = null;
    View emptyView = null;
    private Handler handler = null;
    /**
     * Rebuilt from every new contact cursor. scrollToSection reads entry [0] as the letter label
     * and entry [1] as the list position to jump to.
     */
    private ArrayList<Object[]> sectionIndex = null;
    private boolean firstLoad = true;
    /**
     * Filled by loader 1 and cleared when that loader resets. Writes in onLoadFinished hold the
     * map's lock.
     */
    private HashMap<Long, ContactPresence> presenceById = null;
    private static boolean wasInitialized;

    public static ContactsFragment newInstance(ContactType type) {
        ContactsFragment f = new ContactsFragment();
        f.contactType = type;
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The application context is used rather than the inflater's own context, so the static
        // field holds no reference to an activity.
        appContext = inflater.getContext().getApplicationContext();

        rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // This step reads rootView, so it must run after onCreateView has inflated the layout.
        this.savedState = savedState;

        // The adapter starts with no cursor, so rows appear only after loader 0 delivers its first
        // result.
        adapter = new ContactsAdapter();
        setListAdapter(adapter);
        needsRefresh = true;

        handler = new Handler();
        mainWindow = rootView.findViewById(R.id.main_window);
        searchText = rootView.findViewById(R.id.searchText);

        searchText.addTextChangedListener(new SearchTextWatcher());

        addContactButton = rootView.findViewById(R.id.add_contact);
        addContactButton.requestFocus();
        addContactButton.setOnClickListener(new AddContactClickListener(this));

        scrollText = rootView.findViewById(R.id.scroll_text);
        scrollText.setVisibility(View.INVISIBLE);

        treeObserver = mainWindow.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new MainWindowPreDrawListener(this));

        listView = rootView.findViewById(android.R.id.list);
        // The scroll listener gets the same adapter the list shows, so both work on the same rows.
        indexScrollListener = new ListScrollListener(adapter);
        listView.setOnScrollListener(indexScrollListener);

        sideIndex = rootView.findViewById(R.id.side_index);

        // Its listener turns drag distances into side-index offsets and section jumps.
        gestureDetector = new GestureDetector(appContext,
                new IndexScrollGestureListener());
        sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

        new GestureDetector(appContext, new TouchOffsetGestureListener());
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);

        this.savedState = savedState;

        // The key must match the one written in onSaveInstanceState exactly, or the flag keeps its
        // default of true.
        if (null != savedState)
            firstLoad = savedState.getBoolean("fisrtLoad");

        // Results for this loader reach onLoadFinished, which uses adapter, sideIndex and
        // scrollText.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // The map must exist before loader 1 starts, because onLoadFinished and onLoaderReset for
        // id 1 write into it.
        presenceById = new HashMap<>();
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Id 0 is the contact list and any other id is presence. Only ids 0 and 1 are started.
        if (id == 0) {
            if (contactType == ContactType.favorite)
                return new FavoriteContactsLoader(this, getActivity());

            projection = new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,};

            Uri baseUri;
            // A non-empty query switches to the filter URI with the encoded query appended. For
            // example, "Ann Lee" is appended as "Ann%20Lee".
            if (!TextUtils.isEmpty(searchQuery))
                baseUri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_FILTER_URI,
                        Uri.encode(searchQuery));
            else
                baseUri = ContactsContract.Contacts.CONTENT_URI;

            // Keeps only rows whose display name is neither null nor empty and whose
            // has-phone-number flag is 1.
            String select = "((" + ContactsContract.Data.DISPLAY_NAME + " NOT NULL) AND ("
                    + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1) AND ("
                    + ContactsContract.Data.DISPLAY_NAME
                    + " != '' ))";

            // Sorting by display name with localized collation gives the order that
            // isFirstInSection and the side index rely on when grouping by first letter.
            return new CursorLoader(getActivity(), baseUri,
                    projection, select, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } else
            return new PresenceLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == 0) {
            // changeCursor closes the previous cursor, so no cursor from an earlier load stays in
            // use.
            adapter.changeCursor(cursor);
            needsRefresh = true;
            if (null != cursor) {
                // The index is rebuilt for every new cursor, so the letters follow the current
                // filter.
                sectionIndex = CustomLinearLayout.buildIndex(cursor,
                        ContactsContract.Contacts.DISPLAY_NAME);
                sideIndex.setIndex(sectionIndex);
                scrollText.setVisibility(View.GONE);
            }
        } else {
            // Each row becomes one ContactPresence. The int id is widened to long for the key, and
            // a later row with the same id overwrites the earlier one.
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        ContactPresence presence = new ContactPresence();
                        presence.id = cursor.getInt(cursor.getColumnIndex("_id"));
                        presence.number = cursor.getString(cursor
                                .getColumnIndex("number"));
                        presence.presenceState = cursor.getInt(cursor
                                .getColumnIndex("presencestate"));
                        presence.presenceNote = cursor.getString(cursor
                                .getColumnIndex("presencenote"));
                        synchronized (presenceById) {
                            presenceById.put((long) presence.id, presence);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Drops the contact cursor so the adapter holds no reference to a cursor that is being
        // released.
        if (loader.getId() == 0)
            adapter.changeCursor(null);
        else {
            presenceById.clear();
        }
    }

    /**
     * Empty text counts as no query. An unchanged query returns early without reloading. Otherwise
     * loader 0 is restarted so onCreateLoader rebuilds the URI. The result is always true.
     */
    public final boolean filterContacts(String newText) {
        Log.i("ContactsFragment", "searchText() new text: "
                + newText);
        String valueAfter = TextUtils.isEmpty(newText) ? null : newText;
        // An unchanged value returns early. For example, typing "an" while "an" is already the
        // query restarts nothing.
        if ((searchQuery == null && valueAfter == null)
                || (searchQuery != null && searchQuery.equals(valueAfter))) {
            return true;
        }

        searchQuery = valueAfter;
        // Restarting rather than initializing forces onCreateLoader to run again with the new
        // searchQuery.
        LoaderManager.getInstance(this).restartLoader(0, null, this);

        return true;
    }

    // Maps the vertical offset on the side index to a section and selects its first row.
    public final void scrollToSection() {
        int itemPosition = 0;
        if (null != sectionIndex) {
            if (sectionIndex.size() > 0) {
                // Each section gets an equal share of the index height. Example: a height of 520
                // px and 26 sections give 20 px each, so an offset of 135 gives 6.75, which
                // truncates to 6, the seventh section. Results outside the range are then clamped.
                itemPosition = (int) (scrollOffsetY / (sideIndex.getHeight() / (double) sectionIndex.size()));
                if (itemPosition >= sectionIndex.size()) {
                    itemPosition = sectionIndex.size() - 1;
                    Log.d("itemPosition converted", String.valueOf(itemPosition));
                }
                if (itemPosition < 0) {
                    itemPosition = 0;
                    Log.d("itemPosition converted", String.valueOf(itemPosition));
                }
                Log.d("Index Item Position", String.valueOf(itemPosition));
                Object[] item = sectionIndex.get(itemPosition);
                String alphabet = (String) item[0];

                scrollText.setVisibility(View.VISIBLE);
                // The letter label is updated through the handler rather than directly inside the
                // touch callback.
                handler.post(new IndexLetterRunnable(this, alphabet));

                // The position is parsed from the entry's string form, and a negative value is
                // clamped to row 0.
                int position = Integer.parseInt(item[1].toString());
                getListView().setSelection(position < 0 ? 0 : position);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search box's window token is used, so hiding works while that view is attached.
        inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Moves focus to the main window and hides the letter overlay and keyboard, so the list,
        // not the search box, is active when the page comes back.
        needsRefresh = true;
        mainWindow.requestFocus();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as the restore step in onCreate.
        outState.putBoolean("fisrtLoad", firstLoad);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact, menu);
        // Null means the menu has no search item, and then no search view is wired.
        MenuItem item = menu.findItem(R.id.app_bar_search);
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        // This is reset on every menu build, so a missing search item leaves it null.
        // setUserVisibleHint checks for that.
        searchView = null;
        if (item != null)
            searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(
                    new SearchQueryListener(this));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_contact:
                Intent intent = new Intent(
                        Intent.ACTION_INSERT,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);
                return true;
        }
        return false;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (searchView != null)
            if (!isVisibleToUser) {
                // Passing true also submits the empty query to the search view's query listener
                // when the page is hidden.
                searchView.setQuery("", true);
            }
    }

    public enum ContactType {
        all, favorite
    }

    /**
     * Translates drags on the side index into section jumps. onDown returns true so the detector
     * keeps sending the scroll events that follow.
     */
    final class IndexScrollGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                      float distanceX, float distanceY) {
            // Each distance is the previous position minus the current one, so subtracting adds up
            // the real movement. For example, dragging down 30 px gives distanceY of -30, which
            // raises scrollOffsetY by 30.
            scrollOffsetX -= distanceX;
            scrollOffsetY -= distanceY;

            // A jump happens only while both offsets are non-negative, so a drag that goes above
            // or left of its start does not move the list.
            if (scrollOffsetX >= 0 && scrollOffsetY >= 0)
                scrollToSection();
            // The letter overlay is hidden once either event is a finger lift.
            if (e1.getAction() == MotionEvent.ACTION_UP
                    || e2.getAction() == MotionEvent.ACTION_UP)
                scrollText.setVisibility(View.INVISIBLE);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Adds up drag movement into touchOffsetX and touchOffsetY. It does not trigger any scrolling.
     */
    final class TouchOffsetGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                      float distanceX, float distanceY) {
            touchOffsetX -= distanceX;
            touchOffsetY -= distanceY;

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Builds list rows from the contact cursor. It adds a letter header above the first contact of
     * each initial and wires click and touch listeners to each row.
     */
    final class ContactsAdapter extends CursorAdapter {
        final ContactsFragment fragment = ContactsFragment.this;
        private HashMap<Long, Bitmap> thumbnailCache = new HashMap<>();

        public ContactsAdapter() {
            super(appContext, null, false);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The row is inflated without a parent, so the list sets its layout parameters.
            View view = ContactsFragment.this.getLayoutInflater().inflate(R.layout.phonebook_contact_row, null);

            // Devices at HONEYCOMB or later get the background that can show the activated state.
            view

                    .setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.phonebook_list_background_activated
                            : R.drawable.phonebook_list_background);

            // The holder caches the row's child views in the view tag, so bindView can skip
            // repeated findViewById lookups.
            ContactRowHolder holder = new ContactRowHolder();
            holder.nameView = view.findViewById(R.id.tvName);
            holder.callFreeIcon = view
                    .findViewById(R.id.callfree);
            holder.photoView = view
                    .findViewById(R.id.contact_image);
            holder.headerView = view.findViewById(R.id.header);
            holder.contentLayout = view
                    .findViewById(R.id.content);
            holder.headLayout = view.findViewById(R.id.head);

            holder.isHeader = isFirstInSection(cursor);

            view.setTag(holder);

            return view;
        }

        /**
         * Returns true when this row starts a new letter group. To find out, it moves the cursor
         * back one row to read the previous name and then moves it back again. Example: "Ben"
         * after "Amy" starts a group because B differs from A. "1st" after "Amy" does not, because
         * its first character is not a letter. The first row always starts a group, because it has
         * no previous name.
         */
        private boolean isFirstInSection(Cursor cursor) {
            int position = cursor.getPosition();
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String previousName;
            if (cursor.moveToPosition(position - 1)) {
                previousName = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            } else {
                previousName = "";
            }
            // The cursor position must be restored, because the caller reads the current row after
            // this returns.
            cursor.moveToPosition(position);

            // A null or empty previous name counts as a group start.
            if (previousName == null)
                previousName = "";
            return previousName.equalsIgnoreCase("")
                    || (Character.isLetter(name.toUpperCase(Locale.ENGLISH)
                    .charAt(0)) && !name
                    .toUpperCase(Locale.ENGLISH).substring(0, 1)
                    .equalsIgnoreCase(
                            previousName.toUpperCase(Locale.ENGLISH)
                                    .substring(0, 1)));
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {

            if (cursor == null)
                return;

            ContactRowHolder holder = (ContactRowHolder) view.getTag();

            // for this case we have two views to inflate, we would have no
            // other way except manually checking if header needs to be
            // displayed for this user or not
            holder.isHeader = isFirstInSection(cursor);

            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if (!TextUtils.isEmpty(name)) {
                // A header shows the uppercased first letter, or "#" when the name starts with
                // something other than a letter.
                if (holder.isHeader) {
                    holder.headLayout.setVisibility(View.VISIBLE);
                    if (Character.isLetter(name.charAt(0)))
                        holder.headerView.setText(name.substring(0, 1)
                                .toUpperCase());
                    else
                        holder.headerView.setText("#");
                } else
                    holder.headLayout.setVisibility(View.GONE);
            }

            holder.nameView.setText(name);
            final String thumbnailUri = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            final long contactId = cursor.getLong(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));

            // An empty thumbnail URI is passed to ImageUtil as null. The name is passed in both
            // cases.
            if (TextUtils.isEmpty(thumbnailUri))
                ImageUtil.loadContactImage(ContactsFragment.this.getActivity(), null, holder.photoView,
                        name);
            else
                ImageUtil.loadContactImage(ContactsFragment.this.getActivity(), thumbnailUri, holder.photoView, name);

            // Listeners are created on every bind because rows are reused. This way each click
            // carries the name, id and thumbnail of the row currently shown.
            holder.contentLayout.setOnClickListener(
                    new ContactClickListener(this, name, contactId, thumbnailUri));
            view.setOnTouchListener(new ContactRowTouchListener(this));
        }

        /**
         * Returning false makes the ListView ask whether each item is enabled, rather than
         * assuming all are.
         */
        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Caches a row's child views in the view tag. isHeader is recomputed on every bind.
     */
    static final class ContactRowHolder {
        TextView nameView, headerView;
        ImageView photoView;
        ImageView callFreeIcon;
        LinearLayout contentLayout, headLayout;
        boolean isHeader;
    }

    /**
     * Each change passes the whole box text to filterContacts, which ignores values that have not
     * changed.
     */
    private final class SearchTextWatcher implements TextWatcher {

        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            filterContacts(searchText.getText().toString());
        }
    }
}
