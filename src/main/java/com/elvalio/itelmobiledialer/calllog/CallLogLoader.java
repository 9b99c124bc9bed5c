package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * Loads the fragment's call rows, newest first: its type's calls, pageNumber * 50 of them. Sets the
 * fragment's logCursor and rowCount to the result.
 */
final class CallLogLoader extends CursorLoader {
    /** Made here, on the main thread: it reloads when the loaded rows change. */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    private final CallLogFragment fragment;

    CallLogLoader(CallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public Cursor loadInBackground() {
        int[] types;
        switch (fragment.logType) {
            case voip:
                types = new int[]{0, 1};
                break;
            case missed:
                types = new int[]{2};
                break;
            case accessNumber:
                types = new int[]{3};
                break;
            default:
                types = null;
                break;
        }
        Cursor cursor = CallLogStore.getInstance(getContext()).getCallLogs(types, fragment.pageNumber * fragment.pageSize);
        fragment.logCursor = cursor;
        fragment.rowCount = cursor.getCount();
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
