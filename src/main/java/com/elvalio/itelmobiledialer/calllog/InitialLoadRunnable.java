package com.elvalio.itelmobiledialer.calllog;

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
        androidx.loader.a.a.a(fragment).a(0, fragment);
    }
}
