package com.elvalio.itelmobiledialer.mobilemoney;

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
        if (fragment.l()) {
            androidx.loader.a.a.a(fragment).b(0, fragment);
        }
    }
}
