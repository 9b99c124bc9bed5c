/*
 * Writes the broadcast's registration_status extra into the activity's status view. The view is
 * looked up again on each broadcast rather than kept.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elvalio.mobiledialer.onyx.v_max.R;

/**
 * Shows the registration status the dialpad broadcasts (extra "registration_status").
 */
final class DialpadIntentReceiver extends BroadcastReceiver {
    final MoneyTransferActivity activity;

    DialpadIntentReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TextView status = activity.findViewById(R.id.registration_status);
        // If the current layout lacks the view, the broadcast is ignored; a missing extra gives
        // null, which the TextView shows as empty text.
        if (status != null) {
            status.setText(intent.getStringExtra("registration_status"));
        }
    }
}
