/*
 * Keeps a cursor adapter's rows in step once scrolling stops, by asking the adapter to redraw its
 * visible rows when the list becomes idle.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Rebinds the list's rows when the list comes to rest.
 */
public final class ListScrollListener implements AbsListView.OnScrollListener {
    private final CursorAdapter adapter;

    public ListScrollListener(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state counts; flings and touch scrolls rebind nothing.
        if (scrollState == SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
