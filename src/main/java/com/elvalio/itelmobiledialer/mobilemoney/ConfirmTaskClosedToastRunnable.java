package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConfirmTaskClosedToastRunnable implements Runnable {
    final MoneyTransferConfirmationFragment.ConfirmTransferTask activityTask;

    ConfirmTaskClosedToastRunnable(MoneyTransferConfirmationFragment.ConfirmTransferTask activityTask) {
        this.activityTask = activityTask;
    }

    @Override
    public final void run() {
        Toast.makeText(activityTask.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
