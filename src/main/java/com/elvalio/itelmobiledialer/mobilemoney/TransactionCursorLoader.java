package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Loads the stored money transfers, newest first, for the report screen.
 */
final class TransactionCursorLoader extends androidx.loader.content.c<Cursor> {

    TransactionCursorLoader(MoneyTransferReportFragment fragment, Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return CallLogStore.getInstance(getContext()).getTransfers();
    }
}
