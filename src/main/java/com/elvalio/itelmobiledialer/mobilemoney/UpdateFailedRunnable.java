/*
 * Runnable that LoadDataTask posts to its activity's handler after a failed login; it shows the
 * long update-failed toast on that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class UpdateFailedRunnable implements Runnable {
    final LoadDataTask loadTask;

    UpdateFailedRunnable(LoadDataTask loadTask) {
        this.loadTask = loadTask;
    }

    public final void run() {
        Toast.makeText(loadTask.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }
}
