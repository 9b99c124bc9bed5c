// Stand-in for AndroidX's fragment pager adapter: the pages of a ViewPager as fragments.
package androidx.fragment.app;

import android.app.FragmentTransaction;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Shows the page at position in the container, hides the others and tells each page whether it is seen. */
    public void showPage(int containerId, int position) {
        FragmentTransaction transaction = fragmentManager.platform.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            Fragment page = getItem(i);
            if (i == position) {
                if (page.isAdded()) {
                    transaction.show(page);
                } else {
                    transaction.add(containerId, page);
                }
            } else if (page.isAdded()) {
                transaction.hide(page);
            }
            page.setUserVisibleHint(i == position);
        }
        transaction.commit();
    }
}
