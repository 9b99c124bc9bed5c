package com.elvalio.itelmobiledialer.mobilemoney;

import androidx.loader.app.LoaderManager;

/**
 * Reloads the report list by restarting its loader (id 0) while the fragment is added.
 */
final class ReportRefreshRunnable implements Runnable {
    final MoneyTransferReportFragment fragment;

    ReportRefreshRunnable(MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            LoaderManager.getInstance(fragment).restartLoader(0, null, fragment);
        }
    }
}
