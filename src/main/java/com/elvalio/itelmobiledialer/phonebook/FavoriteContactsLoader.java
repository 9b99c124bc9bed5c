package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

/**
 * The starred contacts that have a name and a phone number, sorted by name: the rows of the
 * favourites page, with the same columns as the all-contacts list. The fragment's search query
 * narrows them by name, as it does the all-contacts list.
 */
final class FavoriteContactsLoader extends CursorLoader {

    FavoriteContactsLoader(ContactsFragment fragment, Context context) {
        super(context, TextUtils.isEmpty(fragment.searchQuery) ? ContactsContract.Contacts.CONTENT_URI
                        : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                        Uri.encode(fragment.searchQuery)),
                new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                "((" + ContactsContract.Data.DISPLAY_NAME + " NOT NULL) AND ("
                        + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1) AND ("
                        + ContactsContract.Data.DISPLAY_NAME + " != '' ) AND ("
                        + ContactsContract.Contacts.STARRED + "=1))", null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }
}
