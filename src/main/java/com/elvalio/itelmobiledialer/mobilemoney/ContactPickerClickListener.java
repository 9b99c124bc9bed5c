package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone picker for the transaction number; the result comes back with request code 12321.
 */
final class ContactPickerClickListener implements View.OnClickListener {
    final MoneyTransferInputFragment fragment;

    ContactPickerClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 12321);
    }
}
