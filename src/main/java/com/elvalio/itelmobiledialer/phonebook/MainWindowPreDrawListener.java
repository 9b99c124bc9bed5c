package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs once, before the contact list is first drawn: the index letter starts hidden. Always lets
 * the frame draw.
 */
final class MainWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ContactsFragment fragment;

    MainWindowPreDrawListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.scrollText.getViewTreeObserver().removeOnPreDrawListener(this);
        fragment.scrollText.setVisibility(View.INVISIBLE);
        return true;
    }
}
