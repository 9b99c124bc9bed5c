package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * List adapter over a cursor sorted by date that puts a day header before the first row of each
 * calendar day. Subclasses build the views in getView.
 */
public abstract class SectionedCursorAdapter extends BaseAdapter {
    protected Cursor cursor;
    /** List position of each header -> its day text. */
    protected SparseArray<String> headers = new SparseArray<>();
    /** List position -> number of headers before it (for a header, the headers before it). */
    protected SparseIntArray sectionOffsets = new SparseIntArray();

    public SectionedCursorAdapter(Cursor cursor, String dateColumn) {
        this.cursor = cursor;
        DateFormat dayFormat = DateFormat.getDateInstance();
        int dateIndex = cursor.getColumnIndex(dateColumn);
        Calendar calendar = Calendar.getInstance();
        int previousYear = -1;
        int previousDay = -1;
        int position = 0;
        if (cursor.moveToFirst()) {
            do {
                long date = cursor.getLong(dateIndex);
                calendar.setTimeInMillis(date);
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                if (year != previousYear || day != previousDay) {
                    sectionOffsets.put(position, headers.size());
                    headers.put(position, dayFormat.format(new Date(date)));
                    position++;
                    previousYear = year;
                    previousDay = day;
                }
                sectionOffsets.put(position, headers.size());
                position++;
            } while (cursor.moveToNext());
        }
    }

    @Override
    public int getCount() {
        return cursor.getCount() + headers.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return headers.indexOfKey(position) >= 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
