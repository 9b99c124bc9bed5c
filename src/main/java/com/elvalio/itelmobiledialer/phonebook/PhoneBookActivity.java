/*
 * Builds the phone book screen: a toolbar titled with the contacts string, a TabLayout with two
 * tabs and a ViewPager whose pages are two ContactsFragment instances, all contacts first and
 * favorites second. The page-change and tab-selection callbacks mirror each other, so moving
 * either one moves the other. Back presses go to the parent activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvalio.itelmobiledialer.customview.TabPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.onyx.v_max.R;

public class PhoneBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    TabPagerAdapter pagerAdapter;

    TabLayout.Tab contactsTab;
    TabLayout.Tab favoriteTab;

    TextView contactsTabLabel;
    TextView favoriteTabLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationFormatter.initialize(this);

        setContentView(R.layout.phonebook_main);

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.show();
            actionBar.setTitle(getString(R.string.contacts));
        }

        tabLayout = findViewById(R.id.tabLayout);

        // The first tab added is held in favoriteTab and labeled with R.string.all. The second is
        // held in contactsTab and labeled with R.string.favourites. This order matches the pager
        // pages added below, where position 0 is the all-contacts fragment.
        favoriteTab = tabLayout.newTab();
        favoriteTab.setCustomView(R.layout.badge_tab_layout);
        contactsTab = tabLayout.newTab();
        contactsTab.setCustomView(R.layout.badge_tab_layout);

        tabLayout.addTab(favoriteTab);
        tabLayout.addTab(contactsTab);

        contactsTabLabel = favoriteTab.getCustomView().findViewById(R.id.tvTabLabel);
        contactsTabLabel.setText(getString(R.string.all));
        favoriteTabLabel = contactsTab.getCustomView().findViewById(R.id.tvTabLabel);
        favoriteTabLabel.setText(getString(R.string.favourites));

        // Both badge views are hidden, so only the labels show.
        favoriteTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
        contactsTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);

        // Clearing first means this activity is the only tab listener, even if onCreate runs again
        // on the same layout.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(this);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.all));
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.favorite));
        // The pager is cleared the same way before the activity adds itself as a listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * The parent activity is cast to RootActivity, and it handles the back press instead of the
     * default behavior.
     */
    @Override
    public void onBackPressed() {
        ((RootActivity) getParent()).handleBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Selecting the tab calls onTabSelected, which sets the pager to the page it is already
        // showing, so the two callbacks do not bounce between positions.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used directly as the page index. This works because tabs and pages
        // were added in the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
