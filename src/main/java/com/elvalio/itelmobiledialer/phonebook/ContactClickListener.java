package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * A tap on a contact row opens that contact (ACTION_VIEW of its contact URI).
 */
final class ContactClickListener implements View.OnClickListener {
    private final ContactsFragment.ContactsAdapter adapter;
    private final long contactId;

    /** Only the id is needed to open the contact; the name and thumbnail are not kept. */
    ContactClickListener(ContactsFragment.ContactsAdapter adapter, String name, long contactId, String thumbnailUri) {
        this.adapter = adapter;
        this.contactId = contactId;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }
}
