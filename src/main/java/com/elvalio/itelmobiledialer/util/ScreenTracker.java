package com.elvalio.itelmobiledialer.util;

/**
 * Counts how many times a screen has been shown.
 */
public final class ScreenTracker {
    private static int shownCount;

    private ScreenTracker() {
    }

    public static synchronized void onScreenShown() {
        shownCount++;
    }
}
