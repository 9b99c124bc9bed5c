package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Loads the stored money transfers, newest first, for the report screen.
 */
final class TransactionCursorLoader extends CursorLoader {
    /** Made here, on the main thread: it reloads when the loaded rows change. */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    TransactionCursorLoader(MoneyTransferReportFragment fragment, Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = CallLogStore.getInstance(getContext()).getTransfers();
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
