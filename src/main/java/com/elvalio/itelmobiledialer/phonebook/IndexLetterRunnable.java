/*
 * A Runnable that, when run, writes the letter it was built with into the fragment's scrollText
 * view.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the side index's current letter.
 */
final class IndexLetterRunnable implements Runnable {
    private final ContactsFragment fragment;
    private final String letter;

    IndexLetterRunnable(ContactsFragment fragment, String letter) {
        this.fragment = fragment;
        this.letter = letter;
    }

    @Override
    public void run() {
        // Only the text changes here, and the view's visibility is left as it is.
        fragment.scrollText.setText(letter);
    }
}
