/*
 * Runnable that shows the connection-closed message as an info dialog on the activity held by the
 * given DialerLoginTask, using the static showInfoDialog helper of MoneyTransferActivity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConnectionClosedAlertRunnable implements Runnable {
    final MoneyTransferActivity.DialerLoginTask activityTask;

    ConnectionClosedAlertRunnable(MoneyTransferActivity.DialerLoginTask activityTask) {
        this.activityTask = activityTask;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showInfoDialog(activityTask.activity, activityTask.activity.getString(R.string.connection_closed_alert));
    }
}
