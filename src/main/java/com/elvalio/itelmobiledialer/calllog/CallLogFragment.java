/*
 * Shows one call log page as a paged, day-grouped ListView fed by a cursor loader, with a delete
 * mode for picking and removing entries. onCreateView builds the list and adapter, posts the first
 * load and registers a contact-loaded receiver; each CallLogLoader cursor then reaches the adapter
 * through onLoadFinished. bindView records the scroll position and restarts loader 0 when the last
 * loaded row is bound. onLoadFinished compares rowCount with previousRowCount to restore that
 * scroll spot and advance pageNumber, or to set noMoreData. selectedIds is shared by bindView, the
 * take-action button and the deleteOK menu item, and both delete paths turn it into a
 * comma-separated id string.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class CallLogFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static, so every instance shares one bundle, overwritten by both onCreateView and
     * onActivityCreated.
     */
    private static Bundle savedInstanceState;
    CallLogAdapter adapter;
    private LinearLayout selectAllHeader;
    CheckBox selectAllBox;
    private ListView callLogList = null;
    private Handler handler = null;
    /**
     * Rewritten on each bindView call so onLoadFinished can scroll back to the same row after the
     * next page arrives.
     */
    private  int firstVisiblePosition = 0;

    /**
     * Starts at 1 and grows by one each time a load returns a row count different from the
     * previous load.
     */
    int pageNumber = 1;
    /**
     * A restart from bindView happens only when the current cursor holds at least this many rows.
     */
    final int pageSize = 50;
    /**
     * bindView treats position rowCount - 1 as the last loaded row, and onLoadFinished compares
     * this value with previousRowCount.
     */
    int rowCount = 0;
    private int previousRowCount = 0;
    private int firstVisibleOffset = 0;
    /**
     * Set when a load returns the same row count as the one before, which stops bindView from
     * restarting the loader until a later load changes the count.
     */
    private boolean noMoreData = false;

    /**
     * Created in onCreateView; bindView checks each row against it, so it must exist before any
     * row is bound.
     */
    ArrayList<Long> selectedIds = null;
    private boolean loading = false;

    /**
     * Its count is read when the delete menu item is pressed, so it must be non-null by then.
     */
    Cursor logCursor = null;
    /**
     * Drives checkbox visibility in bindView and which of the delete and deleteOK menu items is
     * shown.
     */
    private boolean inDeleteMode = false;

    private ViewGroup rootView = null;

    /**
     * Defaults to all; only the all page lets a checked select-all box wipe the whole log.
     */
    CallLogType logType = CallLogType.all;

    private BroadcastReceiver contactLoadedReceiver = new ContactLoadedReceiver(this);

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // Ignores the id and args; every call builds a fresh CallLogLoader bound to this fragment.
        return new CallLogLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // CursorAdapter.changeCursor closes the old cursor. Example: first load gives rowCount 50
        // against 0, so the scroll is restored, previousRowCount becomes 50 and pageNumber becomes
        // 2; a later load that still gives 50 sets noMoreData instead.
        adapter.changeCursor(cursor);
        if (rowCount != previousRowCount) {
            callLogList.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
            previousRowCount = rowCount;
            pageNumber++;
            noMoreData = false;
        } else {
            noMoreData = true;
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter no longer holds one the loader is releasing.
        adapter.changeCursor(null);
    }

    public enum CallLogType {all, voip, missed, accessNumber}

    /**
     * Stored as the row view's tag in newView. callId holds the row's _id, which
     * selection and deletion key on.
     */
    static final class ViewHolder {
        ImageView contactImage;
        TextView nameText;
        TextView numberText;

        ImageView typeIcon;
        TextView durationText;
        TextView timeText;
        long callId;
        boolean showHeader;
        TextView dateHeader;
        LinearLayout headerLayout;
        CheckBox selectBox;
        LinearLayout itemLayout;
    }


    @Override
    public final void onClick(View view) {

        // Only the take-action button is handled; other views fall through with no effect.
        if (view.getId() == R.id.take_action) {
            // Joins selectedIds in list order, for example 4, 9 and 12 give "4,9,12"; an empty
            // list gives "".
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < selectedIds.size(); i++) {
                if (ids.length() == 0) {
                    ids = new StringBuilder(String.valueOf(selectedIds.get(i)));
                } else {
                    ids.append(",").append(selectedIds.get(i));
                }
            }

            // On the all page, select-all overrides the id list and removes every entry. Other
            // pages delete only their selected ids, so calls of other types stay.
            if (selectAllBox.isChecked() && logType == CallLogType.all) {
                CallLogStore.getInstance(getActivity()).deleteAllCallLogs();
            } else {
                CallLogStore.getInstance(getActivity()).deleteCallLogs(ids.toString());
            }

            // Hides the header and unchecks select-all before exitDeleteMode, which also refreshes
            // the options menu.
            selectAllHeader.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            adapter.notifyDataSetChanged();
            exitDeleteMode();
        }
    }

    /**
     * Reads the fragment's callLogList, inDeleteMode, selectedIds, rowCount and noMoreData while
     * binding, so it only works as an inner class of a live fragment.
     */
    final class CallLogAdapter extends CursorAdapter {
        final CallLogFragment fragment = CallLogFragment.this;

        public CallLogAdapter() {
            // Starts with no cursor and no auto-requery; rows appear only once onLoadFinished
            // supplies a cursor.
            super(CallLogFragment.this.getActivity(), null, false);
        }

        /**
         * Formats this row's date and the row above it to a day string and shows a header when
         * they differ. On the first row moveToPosition(-1) returns false, previousRowDate stays
         * empty and a header is shown.
         */
        private boolean isDateHeaderNeeded(Cursor cursor) {
            int currentPosition = cursor.getPosition();
            DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
            String currentRowDate = df.format(cursor.getLong(cursor.getColumnIndex("date")));
            String previousRowDate = "";
            if (cursor.moveToPosition(currentPosition - 1)) {
                previousRowDate = df.format(cursor.getLong(cursor.getColumnIndex("date")));
            }
            // Moving back is required because bindView reads this row's columns after the call.
            cursor.moveToPosition(currentPosition);
            return previousRowDate.equalsIgnoreCase("") || !currentRowDate.equalsIgnoreCase(previousRowDate);


        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {

            if (cursor == null) return;

            final ViewHolder vh = (ViewHolder) view.getTag();

            vh.showHeader = isDateHeaderNeeded(cursor);
            // Takes the list's first visible position and the top pixel offset of its first child,
            // or 0 if there are no children.
            firstVisiblePosition = callLogList.getFirstVisiblePosition();
            View v = callLogList.getChildAt(0);
            firstVisibleOffset = (v == null) ? 0 : v.getTop();

            // Outside delete mode the box is hidden and unchecked; inside it, the check state is
            // set below from selectedIds.
            if (inDeleteMode) {
                vh.selectBox.setVisibility(View.VISIBLE);

            } else {
                vh.selectBox.setVisibility(View.GONE);
                vh.selectBox.setChecked(false);
            }

            // load the next page when the last loaded row is bound
            if (cursor.getPosition() == rowCount - 1 && !noMoreData) {
                // Example: with 50 rows and rowCount 50, binding position 49 restarts the loader.
                // A first page under 50 rows never triggers a restart.
                if (cursor.getCount() >= pageSize) {
                    LoaderManager.getInstance(CallLogFragment.this).restartLoader(0, null, CallLogFragment.this);
                }
            }

            if (vh.showHeader) {
                vh.headerLayout.setVisibility(View.VISIBLE);
                DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
                String dateStr = df.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

                // The header label is matched against today's and yesterday's formatted strings,
                // and otherwise stays the formatted day.
                if (dateStr.equals(df.format(new Date())))
                    dateStr = CallLogFragment.this.getString(R.string.today);
                else if (dateStr.equals(df.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
                    dateStr = CallLogFragment.this.getString(R.string.yesterday);
                vh.dateHeader.setText(dateStr);
            } else {
                vh.headerLayout.setVisibility(View.GONE);
            }

            String number = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int minInSec = cursor.getInt(cursor.getColumnIndex("mininsec"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));

            // The row's _id is kept on the holder so selection listeners know which entry the row
            // stands for.
            vh.callId = cursor.getLong(cursor.getColumnIndex("_id"));

            // Recycled row views keep the last row's box state, so it is reset from selectedIds on
            // every bind.
            if (selectedIds.contains(vh.callId)) {
                vh.selectBox.setChecked(true);

            } else {
                vh.selectBox.setChecked(false);
            }

            vh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

            // call types: 1 incoming, 0 outgoing, 2 missed, 3 outgoing call-through
            if (type == 1) {
                vh.typeIcon.setBackgroundResource(R.drawable.incoming);

            } else if (type == 0) {
                vh.typeIcon.setBackgroundResource(R.drawable.outgoing);

            } else if (type == 2) {
                vh.typeIcon.setBackgroundResource(R.drawable.missed);
            } else if (type == 3) {
                vh.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            }
            // Missed calls get a red name and every other type black.
            if (type == 2)
                vh.nameText.setTextColor(CallLogFragment.this.getResources().getColor(R.color.red));
            else
                vh.nameText.setTextColor(CallLogFragment.this.getResources().getColor(R.color.black));

            // Looked up by the raw number string. With no cached name the number becomes the name
            // line, the second line reads unknown, and savedName holds the number for the image
            // loader.
            String savedName = ContactCache.nameByNumber.get(number);
            if (savedName == null || savedName.equals("")) {
                savedName = number;
                vh.nameText.setText(number);
                vh.numberText.setText(CallLogFragment.this.getString(R.string.unknown));

            } else {
                vh.nameText.setText(savedName);
                vh.numberText.setText(number);
            }

            String imageUri = ContactCache.imageByNumber.get(number);

            // An empty or missing URI is passed to the image loader as null.
            if (TextUtils.isEmpty(imageUri))
                ImageUtil.loadContactImage(CallLogFragment.this.getActivity(), null, vh.contactImage, savedName);
            else {
                ImageUtil.loadContactImage(CallLogFragment.this.getActivity(), imageUri, vh.contactImage, savedName);
            }

            // Long.parseLong throws NumberFormatException if duration is null or not a whole
            // number.
            long timeLong = Long.parseLong(duration);
            vh.durationText.setText(DurationFormatter.format(timeLong,minInSec).toString());

            // Listeners are rebuilt on every bind so they capture this row's number and holder.
            vh.itemLayout.setOnClickListener(new ItemClickListener(this, number, vh));

            vh.itemLayout.setOnLongClickListener(new ItemLongClickListener(this));

            vh.selectBox.setOnCheckedChangeListener(new CheckChangeListener(this));

        }


        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflated without a parent, so the layout's root params are not applied against the
            // list.
            View itemLayout = CallLogFragment.this.getLayoutInflater().inflate(R.layout.calllog_items, null);
            ViewHolder vh = new ViewHolder();
            vh.selectBox = itemLayout.findViewById(R.id.item_select);
            vh.itemLayout = itemLayout.findViewById(R.id.log_item);
            // Computed here for the new view, then recomputed in bindView on every bind.
            vh.showHeader = isDateHeaderNeeded(cursor);
            vh.dateHeader = itemLayout.findViewById(R.id.header);
            vh.nameText = itemLayout.findViewById(R.id.pcl_name);
            vh.typeIcon = itemLayout.findViewById(R.id.pcl_type);
            vh.numberText = itemLayout.findViewById(R.id.pcl_number);
            vh.timeText = itemLayout.findViewById(R.id.pcl_time);
            vh.contactImage = itemLayout.findViewById(R.id.contact_image);
            vh.headerLayout = itemLayout.findViewById(R.id.header_spec);
            vh.durationText = itemLayout.findViewById(R.id.pcl_duration);
            itemLayout.setTag(vh);

            return itemLayout;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

    }

    /**
     * logType is a plain field rather than a fragment argument, so a fragment the framework
     * recreates through the no-arg constructor falls back to all.
     */
    public static CallLogFragment newInstance(CallLogType type) {
        CallLogFragment fragment = new CallLogFragment();
        fragment.logType = type;
        return fragment;
    }

    /**
     * The framework needs a public no-arg constructor to recreate the fragment.
     */
    public CallLogFragment() {
    }

    // switches the parent to the dialer and hands it the number
    static void openInDialer(CallLogFragment fragment, String number) {
        // Requires the host activity to be embedded in a RootActivity; the tab is switched first
        // so getCurrentActivity returns the dialer screen.
        RootActivity parent = (RootActivity) fragment.getActivity().getParent();
        parent.switchToDialerTab();
        ((ITelMobileDialerGUI) parent.getCurrentActivity()).setDialNumber(number);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        CallLogFragment.savedInstanceState = bundle;
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);

        Button takeAction = rootView.findViewById(R.id.take_action);
        takeAction.setOnClickListener(this);
        selectAllHeader = rootView.findViewById(R.id.select_all_header);
        selectAllBox = rootView.findViewById(R.id.edit_option_select_all);

        selectAllBox.setOnClickListener(new SelectAllListener(this));

        // selectedIds and the adapter are created here, so onClick and bindView depend on
        // onCreateView having run.
        selectedIds = new ArrayList<>();
        handler = new Handler();
        callLogList = rootView.findViewById(R.id.list_call_logs);
        adapter = new CallLogAdapter();
        callLogList.setAdapter(adapter);

        registerForContextMenu(callLogList);
        // Posting defers the first load to a later message-loop pass, after onCreateView has
        // returned.
        handler.post(new InitialLoadRunnable(this));


        // Paired with the unregister in onDestroy(). Both calls use the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactLoadedReceiver, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CallLogFragment.savedInstanceState = bundle;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_item:
                // info.id is the adapter row id, which CursorAdapter takes from the cursor's _id
                // column; only that one entry is deleted.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    CallLogStore.getInstance(getActivity()).deleteCallLogs(info.id + "");
                }
                return true;
            default:
                return super.onContextItemSelected(item);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }



    @Override
    public final void onDestroy() {
        // Id 0 matches the loader bindView restarts for paging.
        LoaderManager.getInstance(this).destroyLoader(0);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactLoadedReceiver);
        super.onDestroy();
    }

    /**
     * The reset runs only when delete mode is on, but the menu is always invalidated so
     * onPrepareOptionsMenu re-runs.
     */
    private void exitDeleteMode() {
        if (inDeleteMode) {
            inDeleteMode = false;
            selectAllHeader.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Coming back to the screen always leaves delete mode.
        exitDeleteMode();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calllog, menu);
        // Hidden at creation; onPrepareOptionsMenu then chooses between delete and deleteOK.
        menu.findItem(R.id.deleteOK).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Exactly one of delete and deleteOK is visible at a time.
        if (inDeleteMode) {
            menu.findItem(R.id.deleteOK).setVisible(true);
            menu.findItem(R.id.delete).setVisible(false);
        } else {
            menu.findItem(R.id.deleteOK).setVisible(false);
            menu.findItem(R.id.delete).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        String ids;
        switch (item.getItemId()) {
            case R.id.delete:
                // The delete item toggles the mode; delete mode is entered only when the current
                // cursor has rows.
                if (!inDeleteMode) {
                    if (logCursor.getCount() != 0) {
                        inDeleteMode = true;
                        selectAllHeader.setVisibility(View.VISIBLE);
                        selectAllBox.setChecked(false);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    exitDeleteMode();
                }
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
                break;

            case R.id.deleteOK:
                // Same joining as onClick, built by string concatenation; no selection yields "".
                ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = String.valueOf(selectedIds.get(i));
                    } else {
                        ids = ids + "," + selectedIds.get(i);
                    }
                }

                // As in onClick, a checked select-all box on the all page deletes everything and
                // ignores the list.
                if (selectAllBox.isChecked() && logType == CallLogType.all) {
                    CallLogStore.getInstance(getActivity()).deleteAllCallLogs();
                } else {
                    CallLogStore.getInstance(getActivity()).deleteCallLogs(ids);
                }

                selectAllHeader.setVisibility(View.GONE);
                selectAllBox.setChecked(false);
                adapter.notifyDataSetChanged();
                exitDeleteMode();
                break;
        }
        // Returns false for every item, including those handled above.
        return false;
    }
}
