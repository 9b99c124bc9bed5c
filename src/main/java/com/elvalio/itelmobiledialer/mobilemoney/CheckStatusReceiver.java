package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets "check_status_action" after a transfer result and refreshes the report list.
 */
final class CheckStatusReceiver extends BroadcastReceiver {
    final MoneyTransferReportFragment fragment;

    CheckStatusReceiver(MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MoneyTransferReportFragment.postRefresh(fragment);
    }
}
