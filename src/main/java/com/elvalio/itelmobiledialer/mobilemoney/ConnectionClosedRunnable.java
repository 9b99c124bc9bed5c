/*
 * Runnable that shows a short connection-closed toast over the activity of the given transfer
 * task's fragment. It looks that activity up only when run() executes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConnectionClosedRunnable implements Runnable {
    final MoneyTransferInputFragment.TransferTask transferTask;

    ConnectionClosedRunnable(MoneyTransferInputFragment.TransferTask transferTask) {
        this.transferTask = transferTask;
    }

    public final void run() {
        Toast.makeText(transferTask.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
