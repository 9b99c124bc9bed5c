/*
 * Rebinds the call rows when the contact-cache broadcast arrives, so each row is drawn again with
 * names from the freshly loaded cache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On CONTACT_LOADED_INTENT_FILTER, rebinds the rows so they show the cached names.
 */
final class ContactLoadedReceiver extends BroadcastReceiver {
    private final CallLogFragment fragment;

    ContactLoadedReceiver(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The adapter may not exist yet, and then nothing is redrawn.
        if (fragment.adapter != null)
            fragment.adapter.notifyDataSetChanged();
    }
}
