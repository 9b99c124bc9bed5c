package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the side index. A touch down sets the offsets to the finger's place on the index and
 * jumps to that section; the gesture detector then adds a drag's travel to them.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
    private final ContactsFragment fragment;

    SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ContactsFragment.scrollOffsetX = event.getX();
            ContactsFragment.scrollOffsetY = event.getY();
            fragment.scrollToSection();
        }
        fragment.gestureDetector.onTouchEvent(event);
        return true;
    }
}
