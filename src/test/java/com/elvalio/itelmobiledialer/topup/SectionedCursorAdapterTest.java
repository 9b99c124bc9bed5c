/*
 * Checks that SectionedCursorAdapter puts a header before each run of rows that fall on the same
 * calendar day in the date column. Two rows on one day at 12:00 and 8:00 and a third on the same
 * day a year earlier give five positions: a header, rows 0 and 1, a header, row 2.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SectionedCursorAdapterTest {
    @Test
    public void headersAtDayChanges() {
        long[] dates = {at(2024, 12), at(2024, 8), at(2023, 9)};
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "date"});
        for (long d : dates) {
            c.addRow(new Object[]{1, d});
        }
        SectionedCursorAdapter a = new SectionedCursorAdapter(c, "date") {
            @Override
            public View getView(int p, View v, ViewGroup g) {
                // Only positions and view types are checked, so no views are built.
                return v;
            }
        };
        StringBuilder b = new StringBuilder();
        for (int p = 0; p < a.getCount(); p++) {
            // Type 1 is a header with text from headers; any other position maps back to its
            // cursor row by subtracting sectionOffsets, e.g. position 2 minus 1 gives row 1.
            b.append(a.getItemViewType(p) == 1 ? a.headers.get(p) : p - a.sectionOffsets.get(p)).append('|');
        }
        DateFormat f = DateFormat.getDateInstance();
        assertEquals(f.format(new Date(dates[0])) + "|0|1|" + f.format(new Date(dates[2])) + "|2|", b.toString());
    }

    private static long at(int year, int hour) {
        // Month 0, day 3, at the given hour, in the default time zone.
        return new GregorianCalendar(year, 0, 3, hour, 0).getTimeInMillis();
    }
}
