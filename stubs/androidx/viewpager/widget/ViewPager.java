// Stand-in for AndroidX's ViewPager: shows the current page's fragment inside itself and turns
// a horizontal swipe into the next or previous page.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<e> listeners = new ArrayList<>();
    private final int touchSlop;
    private FragmentPagerAdapter adapter;
    private int currentItem;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** setAdapter: shows the first page. */
    public void a(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.showPage(getId(), currentItem);
    }

    /** addOnPageChangeListener. */
    public void a(e listener) {
        listeners.add(listener);
    }

    /** clearOnPageChangeListeners. */
    public void c() {
        listeners.clear();
    }

    /** setCurrentItem. */
    public void c(int item) {
        if (adapter == null || item == currentItem || item < 0 || item >= adapter.getCount()) {
            return;
        }
        currentItem = item;
        adapter.showPage(getId(), item);
        for (e listener : new ArrayList<>(listeners)) {
            listener.a(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = event.getX() - downX;
            if (Math.abs(distance) > touchSlop) {
                c(distance < 0 ? currentItem + 1 : currentItem - 1);
            }
        }
        return true;
    }

    /** OnPageChangeListener. */
    public interface e {
        void a(int position, float positionOffset);

        void a(int position);

        void b(int state);
    }
}
