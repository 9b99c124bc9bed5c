package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone picker for the notification number; the result comes back with request code 12323.
 */
final class NotificationContactClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    NotificationContactClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 12323);
    }
}
