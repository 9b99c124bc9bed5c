/*
 * Shows the history of money transfers as a date-sectioned list, and lets the user resend pending
 * transfers or start a new one. Rows come from a cursor loader; each result is wrapped in a
 * sectioned adapter keyed on the "date" column. Each row shows the contact name or number, the
 * time, the amount and a coloured status. Pending transfers are read from the call log store and
 * sent through the hosting activity, guarded by its busy flag, from three places: first creation,
 * the reload button and the reload menu item. A status receiver is registered only between
 * onResume and onPause.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.SectionedCursorAdapter;
import com.elvalio.itelmobiledialer.util.BackgroundManager;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ScreenTracker;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.text.DateFormat;
import java.util.Date;

public final class MoneyTransferReportFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static and set to true before each send of pending transfers from this fragment; nothing in
     * this class sets it back to false.
     */
    public static boolean reloadRequested = false;
    ListView historyList;
    private Button reloadButton;
    private FloatingActionButton newTransferButton;
    /**
     * Built with this fragment instance when the fragment object is created, and reused across
     * each resume.
     */
    private BroadcastReceiver statusReceiver = new CheckStatusReceiver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // previousFragmentTag is still empty only when the report screen is the first one shown
        // since the activity started. The automatic resend therefore runs once at startup and not
        // on each return from the input screen.
        if ("".equals(((MoneyTransferActivity) getActivity()).previousFragmentTag)) {
            String[] list = CallLogStore.getInstance(getActivity()).getPendingTransfers();
            // The send is skipped while the activity is marked busy with another transfer send.
            if ((list.length > 0) && (!MoneyTransferActivity.isTransferBusy)) {
                reloadRequested = true;
                ((MoneyTransferActivity) getActivity()).sendTransfers(list);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View currentView = layoutInflater.inflate(R.layout.money_transfer_log, viewGroup, false);

        ImageView backgroundImageView = currentView.findViewById(R.id.background_image_view);
        BackgroundManager.getInstance(getActivity()).setBackgroundImage(getActivity(), backgroundImageView, getString(R.string.background_file_name));
        BackgroundManager.getInstance(getActivity()).applyCustomization(getActivity(), SIPProvider.getConfig().enableCustomization);

        historyList = currentView.findViewById(R.id.money_transfer_history);

        newTransferButton = currentView.findViewById(R.id.new_money_transfer);
        // A new transfer begins with a dialer login through the activity; this click does not open
        // the input screen itself.
        newTransferButton.setOnClickListener(this::onNewTransferClick);

        reloadButton = currentView.findViewById(R.id.reload_pending_transaction);
        reloadButton.setOnClickListener(this::onReloadClick);

        // Loader id 0; onCreateLoader creates the TransactionCursorLoader for it.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        return currentView;
    }

    private void onNewTransferClick(View view) {
        ((MoneyTransferActivity) getActivity()).sendDialerLogin();
    }

    private void onReloadClick(View view) {
        String[] list = CallLogStore.getInstance(getActivity()).getPendingTransfers();
        if ((list.length > 0) && (!MoneyTransferActivity.isTransferBusy)) {
            reloadRequested = true;
            ((MoneyTransferActivity) getActivity()).sendTransfers(list);
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // The id and args are ignored, so every loader this fragment asks for is a
        // TransactionCursorLoader.
        return new TransactionCursorLoader(this, getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finished load replaces the adapter with one over the new cursor, grouped into
        // sections by its "date" column.
        historyList.setAdapter(new HistoryAdapter(data, "date"));
    }

    @Override
    public final void onResume() {
        ScreenTracker.onScreenShown();

        IntentFilter filter = new IntentFilter();
        filter.addAction("check_status_action");
        // Must stay paired with the unregister in onPause(), which has no try block and throws if
        // this registration did not happen.
        getActivity().registerReceiver(statusReceiver, filter);

        super.onResume();
    }

    @Override
    public final void onPause() {
        getActivity().unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter is dropped, so the list stops using the old cursor.
        historyList.setAdapter(null);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.topuplog, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.reload) {
            String[] list = CallLogStore.getInstance(getActivity()).getPendingTransfers();
            // Unlike the button, this path also handles a null list and tells the user when
            // nothing is pending. When items exist but a send is busy, it does nothing.
            if ((list != null) && (list.length > 0) && (!MoneyTransferActivity.isTransferBusy)) {
                reloadRequested = true;
                ((MoneyTransferActivity) getActivity()).sendTransfers(list);
            } else if ((list == null) || (list.length == 0)) {
                Toast.makeText(getActivity(), getString(R.string.no_pending_item_in_list), Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the refresh runs later on that same
     * thread. The caller must be on a thread with a looper, such as the main thread.
     */
    static void postRefresh(MoneyTransferReportFragment fragment) {
        new Handler().post(new ReportRefreshRunnable(fragment));
    }

    /**
     * Caches a row's views. viewType records which layout the cached views came from; header rows
     * fill only timeText.
     */
    static final class HistoryViewHolder {
        TextView nameText, timeText, statusText, numberText, amountText;
        ImageView contactImage;
        int viewType;
        long transactionId;
    }

    final class HistoryAdapter extends SectionedCursorAdapter {
        public HistoryAdapter(Cursor cursor, String dateColumn) {
            super(cursor, dateColumn);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // View type 0 is a transfer row; any other value is a date header.
            int viewType = getItemViewType(position);
            HistoryViewHolder holder;
            // With an empty cursor the recycled view is returned unchanged, and it may be null.
            if (cursor.getCount() <= 0) {
                return convertView;
            }

            if (viewType == 0) {
                if (convertView == null) {
                    convertView = MoneyTransferReportFragment.this.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
                    holder = new HistoryViewHolder();
                    holder.viewType = viewType;
                    holder.nameText = convertView.findViewById(R.id.pcl_name);
                    holder.statusText = convertView.findViewById(R.id.pcl_type);
                    holder.numberText = convertView.findViewById(R.id.pcl_number);
                    holder.timeText = convertView.findViewById(R.id.pcl_time);
                    holder.contactImage = convertView.findViewById(R.id.contact_image);
                    holder.amountText = convertView.findViewById(R.id.pcl_duration);
                    convertView.setTag(holder);
                } else {
                    holder = (HistoryViewHolder) convertView.getTag();
                    // A recycled view whose holder has another viewType has its views looked up
                    // again before use.
                    if (holder.viewType != viewType) {
                        holder.viewType = viewType;
                        holder.nameText = convertView.findViewById(R.id.pcl_name);
                        holder.statusText = convertView.findViewById(R.id.pcl_type);
                        holder.numberText = convertView.findViewById(R.id.pcl_number);
                        holder.timeText = convertView.findViewById(R.id.pcl_time);
                        holder.contactImage = convertView.findViewById(R.id.contact_image);
                        holder.amountText = convertView.findViewById(R.id.pcl_duration);
                    }
                }

                // list positions include section headers, so shift back to the cursor row
                cursor.moveToPosition(position - sectionOffsets.get(position));
                String phone = cursor.getString(cursor.getColumnIndex("number"));
                String amount = cursor.getString(cursor.getColumnIndex("amount"));

                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                // When no contact name is cached, the number is shown as the name and the second
                // line reads unknown. The number also becomes the title passed to the contact
                // image loader.
                String title = ContactCache.nameByNumber.get(phone);
                if ((title == null) || (title.equals(""))) {
                    holder.nameText.setText(phone);
                    holder.numberText.setText(MoneyTransferReportFragment.this.getString(R.string.unknown));
                    title = phone;
                } else {
                    holder.nameText.setText(title);
                    holder.numberText.setText(phone);
                }
                holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
                // Status 1 shows success in green and 0 shows failed in red; any other value shows
                // pending in orange.
                if (status == 1) {
                    holder.statusText.setText(MoneyTransferReportFragment.this.getString(R.string.success));
                    holder.statusText.setTextColor(MoneyTransferReportFragment.this.getResources().getColor(R.color.appGreen));
                } else if (status == 0) {
                    holder.statusText.setText(MoneyTransferReportFragment.this.getString(R.string.failed));
                    holder.statusText.setTextColor(MoneyTransferReportFragment.this.getResources().getColor(R.color.red));
                } else {
                    holder.statusText.setText(MoneyTransferReportFragment.this.getString(R.string.pending));
                    holder.statusText.setTextColor(MoneyTransferReportFragment.this.getResources().getColor(R.color.orange));
                }
                String imageURI = ContactCache.imageByNumber.get(phone);
                // An empty or missing image URI is passed as null, so the loader works from the
                // title alone.
                if (TextUtils.isEmpty(imageURI)) {
                    ImageUtil.loadContactImage(MoneyTransferReportFragment.this.getActivity(), null, holder.contactImage, title);
                } else {
                    ImageUtil.loadContactImage(MoneyTransferReportFragment.this.getActivity(), imageURI, holder.contactImage, title);
                }
                holder.amountText.setText(MoneyTransferReportFragment.this.getString(R.string.amount) + ": " + amount);

                // The transaction id is kept on the holder so the row can be matched back to its
                // transfer.
                holder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
            } else {
                if (convertView == null) {
                    convertView = MoneyTransferReportFragment.this.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
                    holder = new HistoryViewHolder();
                    holder.viewType = viewType;
                    holder.timeText = convertView.findViewById(R.id.pcl_header);
                    convertView.setTag(holder);
                } else {
                    holder = (HistoryViewHolder) convertView.getTag();
                    if (holder.viewType != viewType) {
                        holder.viewType = viewType;
                        holder.timeText = convertView.findViewById(R.id.pcl_header);
                    }
                }

                // Headers are looked up by list position, the same position space the
                // sectionOffsets shift is applied to for rows.
                holder.timeText.setText(headers.get(position));
            }
            return convertView;
        }
    }
}
