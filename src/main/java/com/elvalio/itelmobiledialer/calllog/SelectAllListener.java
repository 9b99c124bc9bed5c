/*
 * Rebuilds the fragment's selected ids from scratch on every click of the select-all box, using
 * the box's checked state after the click. It then redraws the rows so their boxes match.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;

/**
 * The select-all box: ticked, every listed call is selected; unticked, none is.
 */
final class SelectAllListener implements View.OnClickListener {
    private final CallLogFragment fragment;

    SelectAllListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clearing first means unticking leaves nothing selected, and ticking adds no duplicates.
        fragment.selectedIds.clear();
        Cursor cursor = fragment.adapter.getCursor();
        // A null or empty cursor leaves the selection empty.
        if (fragment.selectAllBox.isChecked() && cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("_id");
            do {
                fragment.selectedIds.add(cursor.getLong(idColumn));
            } while (cursor.moveToNext());
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
