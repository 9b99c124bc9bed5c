package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class ConnectionClosedRunnable implements Runnable {
    final MoneyTransferInputFragment.TransferTask connection;

    ConnectionClosedRunnable(MoneyTransferInputFragment.TransferTask transferTask) {
        connection = transferTask;
    }

    public final void run() {
        // Show this by posting it to a Handler on the main thread, not from a background thread.
        Toast.makeText(connection.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
