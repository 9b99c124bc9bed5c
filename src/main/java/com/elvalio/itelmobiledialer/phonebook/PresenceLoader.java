package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Loads the stored presence rows (_id, number, presencestate, presencenote).
 */
final class PresenceLoader extends androidx.loader.content.c<Cursor> {

    PresenceLoader(ContactsFragment fragment, Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return CallLogStore.getInstance(getContext()).getPresence();
    }
}
