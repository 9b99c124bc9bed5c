/*
 * Hosts the mobile money screens: a report, an input and a confirmation fragment, swapped one at a
 * time into the same container. Back steps from confirmation to input to report and then leaves.
 * onCreate creates the static session manager and data holders that the fragments and receivers
 * read, shows the report screen and registers two local receivers. onResume and onPause add and
 * remove a receiver for session actions. Network work runs in AsyncTasks that connect the session
 * if needed and then send a login or balance request, or show a connection-closed notice when the
 * connection fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.onyx.v_max.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends BaseActivity {
    public ArrayList<TransferItem> transferItems;
    /**
     * Static, so receivers and fragments reach the session as MoneyTransferActivity.manager. It is
     * replaced in each onCreate and closed in onDestroy.
     */
    public static MobileMoneySession manager;
    /**
     * The report fragment reads this before sending pending transfers and skips the send while it
     * is true.
     */
    public static boolean isTransferBusy;

    public static MoneyTransferData moneyTransferData;
    public static BankListData bankListData;
    public int transactionTypePosition;
    /**
     * Spinner positions kept across screen switches; showReportFragment resets them, together with
     * transactionTypePosition, to 0.
     */
    public int countryPosition, accountTypePosition;
    /**
     * Stays empty until a second screen switch. The report fragment's onCreate resends pending
     * transfers only while this is still empty, which is on its first show after the activity
     * starts.
     */
    public String previousFragmentTag = "";
    public String currentFragmentTag = "";
    Toolbar toolbar;
    Handler handler;
    FragmentTransaction transaction;
    AlertDialog.Builder infoDialogBuilder;
    AlertDialog.Builder confirmDialogBuilder;
    private BroadcastReceiver activityReceiver = new MoneyTransferReceiver(this);
    private LoginRetryTask loginTask = new LoginRetryTask();
    private BalanceRequestTask balanceTask = new BalanceRequestTask();
    private BroadcastReceiver dialpadReceiver = new DialpadIntentReceiver(this);
    BroadcastReceiver splashReceiver = new SplashIntentReceiver(this);

    private MoneyTransferReportFragment reportFragment;
    private MoneyTransferInputFragment inputFragment;
    private MoneyTransferConfirmationFragment confirmFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DurationFormatter.initialize(this);

        setContentView(R.layout.money_transfer_container);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(getString(R.string.title_mobile_money));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Published statically before the fragments are created, so their callbacks find a
        // session.
        manager = MobileMoneySession.getInstance(this);
        moneyTransferData = new MoneyTransferData();
        bankListData = new BankListData();

        // Created on the main thread in onCreate, so runnables posted from the background tasks
        // run on the UI thread.
        handler = new Handler();

        transferItems = new ArrayList<>();

        reportFragment = new MoneyTransferReportFragment();
        inputFragment = new MoneyTransferInputFragment();
        confirmFragment = new MoneyTransferConfirmationFragment();

        // Runs first, so the report fragment is created while previousFragmentTag is still "".
        showReportFragment();
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

        if (SIPProvider.getConfig().VOIP == false) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        // Registered here and removed in onPause, so these session actions reach the activity only
        // while it is in the foreground. The input fragment's receiver listens for some of the
        // same actions.
        registerReceiver(activityReceiver, filter);

        Log.v("LogMobileMoney", "onResume-Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.close();
        // Both receivers were registered with the local broadcast manager in onCreate, so they are
        // unregistered there.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps onPause from failing on it.
            unregisterReceiver(activityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved spinner positions are reset to 0 on every call, even when the report screen
     * needs no switch.
     */
    public final void showReportFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferReportFragment: " + reportFragment.isAdded());
        try {
            transactionTypePosition = 0;
            countryPosition = 0;
            accountTypePosition = 0;
            // replace swaps out whatever fragment sits in the container. The isAdded check stops a
            // second commit of the same instance and keeps the tags from shifting when the screen
            // is already shown.
            if (!reportFragment.isAdded()) {
                previousFragmentTag = currentFragmentTag;
                currentFragmentTag = "MoneyTransferReportFragment";
                transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.widget_frame, reportFragment, "MoneyTransferReportFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showInputFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferInputFragment: " + inputFragment.isAdded());
        try {
            if (!inputFragment.isAdded()) {
                previousFragmentTag = currentFragmentTag;
                currentFragmentTag = "MoneyTransferInputFragment";
                transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.widget_frame, inputFragment, "MoneyTransferInputFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showConfirmFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferConfirmFragment: " + confirmFragment.isAdded());
        try {
            if (!confirmFragment.isAdded()) {
                previousFragmentTag = currentFragmentTag;
                // This tag must match the one onBackPressed looks up, or back from the
                // confirmation screen stops working.
                currentFragmentTag = "MoneyTransferConfirmFragment";
                transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.widget_frame, confirmFragment, "MoneyTransferConfirmFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendTransfers(String[] bulkList) {
        // The bulk list travels through the task's constructor; execute is given a single
        // empty-string argument.
        new LoadDataTask(this, bulkList).execute("");
    }

    public final void sendDialerLogin() {
        Log.v("MobileMoneyActivity", "sendDialerLoginRequest");
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new DialerLoginTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Screens are checked from the deepest up. If none of the three tagged fragments is
        // visible, back does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        if (fragment != null && fragment.isVisible()) {
            showInputFragment();
            return;
        }
        fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
        if (fragment != null && fragment.isVisible()) {
            showReportFragment();
            return;
        }
        fragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
        if (fragment != null && fragment.isVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow acts like back, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is not cancelable, so it closes only through the yes button. That button's
     * listener receives the proceed flag.
     */
    static void showConfirmDialog(MoneyTransferActivity activity, String message, boolean proceed) {
        activity.confirmDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, new ConfirmDialogListener(activity, proceed));
        activity.confirmDialogBuilder.setCancelable(false);
        activity.confirmDialogBuilder.show();
    }

    /**
     * Unlike the confirm dialog, this one keeps the default cancelable behaviour, so back or an
     * outside tap can close it without the listener running.
     */
    static void showInfoDialog(MoneyTransferActivity activity, String message) {
        activity.infoDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, new InfoDialogListener(activity));
        activity.infoDialogBuilder.show();
    }

    /**
     * connect runs on the worker thread. On failure it closes the shared progress dialog and posts
     * the toast runnable through handler, so the toast is shown on the main thread.
     */
    final class BalanceRequestTask extends AsyncTask<Void, Void, Void> {
        final MoneyTransferActivity activity = MoneyTransferActivity.this;
        protected final Void doInBackground(Void... params) {
            if (!manager.isConnected()) {
                manager.connect();
            }
            if (manager.isConnected()) {
                MoneyTransferRequester.sendBalanceRequest(manager.getConnection(), MobileMoneySession.userName);

            } else {
                MobileMoneySession.progressDialog.dismiss();
                handler.post(new ConnectionClosedToastRunnable(BalanceRequestTask.this));
            }
            return null;
        }
    }

    /**
     * Once connected, it calls sendDialerLogin, which starts a fresh DialerLoginTask to show the
     * progress dialog and send the login.
     */
    final class LoginRetryTask extends AsyncTask<Void, Void, Void> {
        final MoneyTransferActivity activity = MoneyTransferActivity.this;
        protected final Void doInBackground(Void... params) {
            if (!manager.isConnected()) {
                manager.connect();
            }
            if (manager.isConnected()) {
                sendDialerLogin();
            } else {
                MobileMoneySession.progressDialog.dismiss();
                handler.post(new ConnectionClosedCallbackToastRunnable(LoginRetryTask.this));
            }
            return null;
        }
    }

    final class DialerLoginTask extends AsyncTask<Void, Void, Void> {
        final MoneyTransferActivity activity = MoneyTransferActivity.this;
        @Override
        protected final void onPreExecute() {

            // onPreExecute runs on the UI thread. It closes any progress dialog still showing
            // before showing a new cancelable one, so only one shared dialog is on screen.
            super.onPreExecute();
            if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                MobileMoneySession.progressDialog.dismiss();
            }

            MobileMoneySession.progressDialog = ProgressDialog.show(MoneyTransferActivity.this, getString(R.string.getting_data), getString(R.string.please_wait));
            MobileMoneySession.progressDialog.setCancelable(true);
        }

        @Override
        protected final Void doInBackground(Void... params) {
            if (!manager.isConnected()) {
                manager.connect();
            }
            if (manager.isConnected()) {
                // The login uses the static user name and password held by MobileMoneySession.
                MoneyTransferRequester.sendLoginRequest(manager.getConnection(), MobileMoneySession.userName, MobileMoneySession.password);
            } else {
                MobileMoneySession.progressDialog.dismiss();
                handler.post(new ConnectionClosedAlertRunnable(DialerLoginTask.this));
            }
            return null;
        }
    }
}
