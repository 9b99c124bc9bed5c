/*
 * Tests CallLogStore's money-transfer and call-log tables directly through its database, including
 * change notifications to already open cursors.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.*;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvalio.itelmobiledialer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogStoreTest {
    @Test
    public void transfersAndCallLogs() {
        CallLogStore s = CallLogStore.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = s.getWritableDatabase();
        db.delete("moneytransfer", null, null);
        db.delete("calllog", null, null);
        Cursor transfers = s.getTransfers(), logs = s.getCallLogs(null, 50);
        boolean[] seen = watch(transfers), changed = watch(logs);
        s.insert(new MoneyTransaction(7, "1", "5", 2, 1));
        // The insert notifies the open transfers cursor, whose observer sets seen.
        TestSupport.waitFor(() -> seen[0]);
        s.insert(new MoneyTransaction(8, "1", "5", 1, 2));
        s.insert(new MoneyTransaction(9, "1", "5", 2, 3));
        s.delete(9, 1);
        // Transfers 7 and 9 had status 2 and 8 had status 1; after delete(9, 1), only 7 is
        // reported pending.
        assertArrayEquals(new String[]{"7"}, s.getPendingTransfers());
        for (int i = 1; i <= 5; i++) {
            db.execSQL("INSERT INTO calllog(_id,type,date) VALUES(" + i + "," + i % 4 + "," + i + ")");
        }
        // Types are i % 4, so ids 1, 4 and 5 have type 0 or 1; newest date first with a limit of 2
        // gives 5 and 4.
        assertEquals("5,4,", ids(s.getCallLogs(new int[]{0, 1}, 2)));
        // The text after the ids does not widen the delete: the final check shows only ids 2 and 4
        // gone.
        s.deleteCallLogs("2,4,0) OR ('1'='1");
        TestSupport.waitFor(() -> changed[0]);
        transfers.close(); // the cursors' observers are weak: keep them reachable till here
        logs.close();
        assertEquals("5,3,1,", ids(s.getCallLogs(null, 50)));
    }

    private static boolean[] watch(Cursor c) {
        boolean[] changed = {false};
        // Reading the count makes the cursor run its query before the observer is attached.
        c.getCount();
        c.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean self) {
                changed[0] = true;
            }
        });
        return changed;
    }

    private static String ids(Cursor c) {
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getLong(0)).append(',');
        }
        return b.toString();
    }
}
