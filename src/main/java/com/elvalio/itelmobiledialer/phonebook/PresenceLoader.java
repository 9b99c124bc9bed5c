package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Loads the stored presence rows (_id, number, presencestate, presencenote).
 */
final class PresenceLoader extends CursorLoader {
    /** Made here, on the main thread: it reloads when the loaded rows change. */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    PresenceLoader(ContactsFragment fragment, Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = CallLogStore.getInstance(getContext()).getPresence();
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
