package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the phone number of a picked contact phone row.
 */
public final class ContactNumberResolver {
    private static final ContactNumberResolver INSTANCE = new ContactNumberResolver();

    private ContactNumberResolver() {
    }

    public static ContactNumberResolver getInstance() {
        return INSTANCE;
    }

    /** Returns the number of the phone row at uri, or null. */
    public String getPhoneNumber(Context context, Uri uri) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
