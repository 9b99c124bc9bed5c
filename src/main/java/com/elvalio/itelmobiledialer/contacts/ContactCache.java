/*
 * Fills two shared static maps on a background thread, keyed by each number string exactly as the
 * contacts provider returns it. When the load is done, it announces completion with a local
 * broadcast posted to the main thread. Other threads may read the maps while the load is running,
 * which the concurrent maps allow. Entries are only added or overwritten, never removed. When two
 * rows share a number, the later row's name and photo replace the earlier ones.
 */
package com.elvalio.itelmobiledialer.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contact names and photo URIs by phone number, loaded from the contacts provider's phone rows.
 * When a load finishes, the local broadcast CONTACT_LOADED_INTENT_FILTER is sent.
 */
public final class ContactCache {
    public static final Map<String, String> nameByNumber = new ConcurrentHashMap<>();
    public static final Map<String, String> imageByNumber = new ConcurrentHashMap<>();

    private ContactCache() {
    }

    /** Loads the phone rows on a background thread, then broadcasts on the main thread. */
    public static void load(Context context) {
        // The thread keeps only the application context, not the calling activity.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
            // The cursor is closed when the block ends; the query may return null, which the loop
            // condition checks.
            try (Cursor cursor = appContext.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    // Rows without a number are skipped, because the concurrent map rejects null
                    // keys. For the same reason, null names are checked below.
                    if (number == null) {
                        continue;
                    }
                    String name = cursor.getString(1);
                    if (name != null) {
                        nameByNumber.put(number, name);
                    }
                    String photo = cursor.getString(2);
                    // Null or empty photo URIs are not stored, so a missing key means no photo.
                    if (!TextUtils.isEmpty(photo)) {
                        imageByNumber.put(number, photo);
                    }
                }
            }
            // The broadcast is posted to the main looper so receivers update views on the main
            // thread. It is sent even when the query returned null.
            new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(appContext)
                    .sendBroadcast(new Intent("CONTACT_LOADED_INTENT_FILTER")));
        }).start();
    }
}
