/*
 * Singleton SQLiteOpenHelper over one database with three tables, all created at version 1. The
 * read methods return live cursors that watch their table's content URI. The write methods notify
 * that URI after changing rows, which makes registered cursors, such as the call-log loader's,
 * reload. A transfer leaves the pending list through a status update, not by removing its row.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The app's SQLite store of call log rows, money transfers and contact presence. Returned cursors
 * watch a content URI per table, and every write notifies that URI so loaders reload.
 */
public final class CallLogStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "calllog.db";
    /**
     * onUpgrade does nothing, so raising this version leaves the existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String AUTHORITY = "content://com.elvalio.itelmobiledialer.calllog/";

    private static final Uri CALLLOG_URI = Uri.parse(AUTHORITY + "calllog");
    private static final Uri MONEYTRANSFER_URI = Uri.parse(AUTHORITY + "moneytransfer");
    private static final Uri PRESENCE_URI = Uri.parse(AUTHORITY + "presence");

    private static CallLogStore instance;
    private final Context context;

    private CallLogStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two helpers. Later calls ignore
     * the context argument, and the application context is kept so no activity is held.
     */
    public static synchronized CallLogStore getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
                + "duration TEXT, mininsec INTEGER, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE moneytransfer (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "transactionid INTEGER, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
                + "presencestate INTEGER, presencenote TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Transaction ids of the transfers still pending (status 2). */
    public String[] getPendingTransfers() {
        ArrayList<String> ids = new ArrayList<>();
        // The status is bound as the text "2", and the INTEGER column affinity lets it match the
        // stored integer 2.
        try (Cursor cursor = getReadableDatabase().query("moneytransfer", new String[]{"transactionid"},
                "status = ?", new String[]{"2"}, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        // An empty array is returned when nothing is pending.
        return ids.toArray(new String[0]);
    }

    public void insert(MoneyTransaction transaction) {
        ContentValues values = new ContentValues();
        values.put("transactionid", transaction.transactionId);
        values.put("number", transaction.number);
        values.put("amount", transaction.amount);
        values.put("status", transaction.status);
        values.put("date", transaction.date);
        getWritableDatabase().insert("moneytransfer", null, values);
        notifyChange(MONEYTRANSFER_URI);
    }

    /** Records the transaction's new status, which takes it off the pending list. */
    public void delete(int transactionId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Every row with this transaction id gets the new status. If no row matches, nothing
        // changes, but observers are still notified.
        getWritableDatabase().update("moneytransfer", values, "transactionid = ?",
                new String[]{String.valueOf(transactionId)});
        notifyChange(MONEYTRANSFER_URI);
    }

    public void deleteAllCallLogs() {
        getWritableDatabase().delete("calllog", null, null);
        notifyChange(CALLLOG_URI);
    }

    /** Deletes the call log rows whose ids are in the comma list, e.g. "4,9,12". */
    public void deleteCallLogs(String commaIds) {
        // For example, "4,9,12" splits into three ids, giving "_id IN (?,?,?)" with the ids bound
        // as text.
        String[] ids = commaIds.split(",");
        getWritableDatabase().delete("calllog", "_id IN (" + placeholders(ids.length) + ")", ids);
        notifyChange(CALLLOG_URI);
    }

    /** All transfers, newest first. */
    public Cursor getTransfers() {
        Cursor cursor = getReadableDatabase().query("moneytransfer", null, null, null, null, null, "date DESC");
        cursor.setNotificationUri(context.getContentResolver(), MONEYTRANSFER_URI);
        return cursor;
    }

    /** Call log rows of the given types (null for all), newest first, at most limit rows. */
    public Cursor getCallLogs(int[] types, int limit) {
        // With null types there is no selection, so rows of every type are returned.
        String selection = null;
        String[] args = null;
        if (types != null) {
            args = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = String.valueOf(types[i]);
            }
            // For example, types {0,1} give "type IN (?,?)" with the arguments "0" and "1".
            selection = "type IN (" + placeholders(types.length) + ")";
        }
        Cursor cursor = getReadableDatabase().query("calllog", null, selection, args, null, null,
                "date DESC", String.valueOf(limit));
        cursor.setNotificationUri(context.getContentResolver(), CALLLOG_URI);
        return cursor;
    }

    public Cursor getPresence() {
        Cursor cursor = getReadableDatabase().query("presence", null, null, null, null, null, null);
        cursor.setNotificationUri(context.getContentResolver(), PRESENCE_URI);
        return cursor;
    }

    /**
     * Builds comma-separated bind markers: a count of 3 gives "?,?,?", and a count of 0 gives an
     * empty string.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    private void notifyChange(Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }
}
