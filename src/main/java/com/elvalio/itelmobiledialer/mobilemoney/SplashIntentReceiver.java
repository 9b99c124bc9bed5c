package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the money transfer screen when the splash broadcast comes.
 */
final class SplashIntentReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    SplashIntentReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
