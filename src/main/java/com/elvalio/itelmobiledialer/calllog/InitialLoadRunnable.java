/*
 * Starts loader 0 with no arguments, with the fragment supplying the callbacks; initLoader reuses
 * an existing loader with that id instead of making a new one.
 */
package com.elvalio.itelmobiledialer.calllog;

import androidx.loader.app.LoaderManager;

/**
 * Starts the fragment's call-log loader (id 0).
 */
final class InitialLoadRunnable implements Runnable {
    private final CallLogFragment fragment;

    InitialLoadRunnable(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        LoaderManager.getInstance(fragment).initLoader(0, null, fragment);
    }
}
