// Stand-in for Material's TabLayout: a row of tabs, each showing its custom view; a tap
// selects the tab and tells the listeners.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    private final List<f> tabs = new ArrayList<>();
    private final List<c> listeners = new ArrayList<>();
    private f selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** newTab. */
    public f b() {
        return new f();
    }

    /** addTab: the first tab added is selected. */
    public void a(f tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.customView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tab.customView.setOnClickListener(view -> tab.e());
        if (selected == null) {
            selected = tab;
            tab.customView.setSelected(true);
        }
    }

    /** clearOnTabSelectedListeners. */
    public void a() {
        listeners.clear();
    }

    /** addOnTabSelectedListener. */
    public void a(c listener) {
        listeners.add(listener);
    }

    /** getTabAt. */
    public f a(int index) {
        return tabs.get(index);
    }

    /** A tab. */
    public final class f {
        private View customView;
        private int position;

        /** setCustomView from a layout. */
        public f a(int layoutResId) {
            customView = LayoutInflater.from(getContext()).inflate(layoutResId, TabLayout.this, false);
            return this;
        }

        /** getCustomView. */
        public View a() {
            return customView;
        }

        /** getPosition. */
        public int c() {
            return position;
        }

        /** select. */
        public void e() {
            if (selected == this) {
                return;
            }
            selected.customView.setSelected(false);
            selected = this;
            customView.setSelected(true);
            for (c listener : new ArrayList<>(listeners)) {
                listener.a(this);
            }
        }
    }

    /** OnTabSelectedListener. */
    public interface c {
        void a(f tab);
    }
}
