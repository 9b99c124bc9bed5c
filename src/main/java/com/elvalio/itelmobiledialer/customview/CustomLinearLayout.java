package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Vertical side index of section letters for a list sorted by name.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Walks the cursor and returns one {letter, first row} entry each time the section letter
     * changes from the previous row's. Names not starting with a letter go under "#". The cursor
     * position is restored afterwards.
     */
    public static ArrayList<Object[]> buildIndex(Cursor cursor, String column) {
        ArrayList<Object[]> index = new ArrayList<>();
        int savedPosition = cursor.getPosition();
        int columnIndex = cursor.getColumnIndex(column);
        String previous = null;
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(columnIndex);
                String letter = "#";
                if (name != null && !name.isEmpty() && Character.isLetter(name.charAt(0))) {
                    letter = name.substring(0, 1).toUpperCase(Locale.getDefault());
                }
                if (!letter.equals(previous)) {
                    index.add(new Object[]{letter, cursor.getPosition()});
                    previous = letter;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(savedPosition);
        return index;
    }

    /** Replaces the shown letters with those of the index, one equal-height row each. */
    public void setIndex(ArrayList<Object[]> index) {
        removeAllViews();
        for (Object[] item : index) {
            TextView letterView = new TextView(getContext());
            letterView.setText((String) item[0]);
            letterView.setGravity(Gravity.CENTER);
            addView(letterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
