/*
 * Runnable that shows a short connection-closed toast on the activity held by the given
 * BalanceRequestTask; the task reference is kept only to reach its activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConnectionClosedToastRunnable implements Runnable {
    final MoneyTransferActivity.BalanceRequestTask activityTask;

    ConnectionClosedToastRunnable(MoneyTransferActivity.BalanceRequestTask activityTask) {
        this.activityTask = activityTask;
    }

    @Override
    public final void run() {
        Toast.makeText(activityTask.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
