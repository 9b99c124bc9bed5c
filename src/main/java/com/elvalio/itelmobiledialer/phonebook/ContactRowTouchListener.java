package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a contact row: left to the row, so its click still goes through.
 */
final class ContactRowTouchListener implements View.OnTouchListener {

    ContactRowTouchListener(ContactsFragment.ContactsAdapter adapter) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
