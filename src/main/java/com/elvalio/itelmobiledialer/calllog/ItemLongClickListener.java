package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A long press on a call row opens the list's context menu for that row, so the menu info carries
 * the row's id.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    /** The row's list is found from the pressed view, so the adapter is not kept. */
    ItemLongClickListener(CallLogFragment.CallLogAdapter adapter) {
    }

    @Override
    public boolean onLongClick(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof ListView))
            parent = parent.getParent();
        if (parent != null)
            ((ListView) parent).showContextMenuForChild(view);
        return true;
    }
}
