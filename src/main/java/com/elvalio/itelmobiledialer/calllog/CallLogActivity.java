/*
 * Builds the call-log screen: a toolbar titled with the call log string, then a tab strip and a
 * view pager kept in step. One loop adds tab i and CallLogFragment page i together from TYPES and
 * LABELS, so tab positions and page positions always match. The two listeners mirror each other: a
 * swipe selects the matching tab, and a tab tap moves the pager. Back presses are handed to the
 * RootActivity that hosts this activity as a tab.
 */
package com.elvalio.itelmobiledialer.calllog;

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

/**
 * The call-log tab: four CallLogFragment pages (all, VoIP, missed, access number), each with the
 * tab at the same position.
 */
public class CallLogActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    /**
     * TYPES and LABELS are parallel arrays. The loop reads LABELS at each TYPES index, so both
     * must keep the same length and order.
     */
    private static final CallLogFragment.CallLogType[] TYPES = {CallLogFragment.CallLogType.all,
            CallLogFragment.CallLogType.voip, CallLogFragment.CallLogType.missed,
            CallLogFragment.CallLogType.accessNumber};
    private static final int[] LABELS = {R.string.all, R.string.voip, R.string.missed,
            R.string.access_number};

    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationFormatter.initialize(this);

        setContentView(R.layout.phonebook_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so the title is set only when a bar exists.
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(getString(R.string.call_log));
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < TYPES.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.badge_tab_layout);
            tabLayout.addTab(tab);
            ((TextView) tab.getCustomView().findViewById(R.id.tvTabLabel)).setText(getString(LABELS[i]));
            // Call-log tabs never show the badge, so it is hidden as soon as the tab is made.
            tab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
            pagerAdapter.addFragment(CallLogFragment.newInstance(TYPES[i]));
        }
        // Clearing first leaves this activity as the tab strip's only selection listener.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(this);

        viewPager.clearOnPageChangeListeners();
        // The adapter is set before this activity starts listening for page changes.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * getParent() is assumed to be the RootActivity tab host, which decides between going to the
     * dialer tab and finishing.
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

    /**
     * Selecting the tab in turn calls onTabSelected, which asks the pager for the page it already
     * shows.
     */
    @Override
    public final void onPageSelected(int position) {
        // A page change selects the tab at the same position.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // A tab's position is also its page index because both were added in the same loop.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
