/*
 * Runnable that ConfirmTransferTask posts to the fragment's handler when the manager is not logged
 * in, so the connection-closed toast is shown on the handler's thread through the fragment's
 * activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConfirmTaskClosedToastRunnable implements Runnable {
    final MoneyTransferConfirmationFragment.ConfirmTransferTask confirmTask;

    ConfirmTaskClosedToastRunnable(MoneyTransferConfirmationFragment.ConfirmTransferTask confirmTask) {
        this.confirmTask = confirmTask;
    }

    @Override
    public final void run() {
        Toast.makeText(confirmTask.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
