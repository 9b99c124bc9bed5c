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

/**
 * Hosts two ContactsFragment pages, all contacts and then favorites. Tab positions and page
 * positions must stay in the same order.
 */
public class PhoneBookActivity extends BaseActivity implements ViewPager.e, TabLayout.c {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;

    TabPagerAdapter pagerAdapter;

    TabLayout.f contactsTab;
    TabLayout.f favoriteTab;

    TextView contactsTabLabel;
    TextView favoriteTabLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationFormatter.initialize(this);

        setContentView(R.layout.phonebook_main);

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        ActionBar actionBar = a();
        if (actionBar != null){
            actionBar.a();
            actionBar.a(getString(R.string.contacts));
        }

        tabLayout = findViewById(R.id.tabLayout);

        favoriteTab = tabLayout.b();
        favoriteTab.a(R.layout.badge_tab_layout);
        contactsTab = tabLayout.b();
        contactsTab.a(R.layout.badge_tab_layout);

        // Added first, so this tab is position 0, matching the all-contacts page added first
        // below.
        tabLayout.a(favoriteTab);
        tabLayout.a(contactsTab);

        // Position 0 is labelled with the all string and position 1 with the favourites string.
        contactsTabLabel = favoriteTab.a().findViewById(R.id.tvTabLabel);
        contactsTabLabel.setText(getString(R.string.all));
        favoriteTabLabel = contactsTab.a().findViewById(R.id.tvTabLabel);
        favoriteTabLabel.setText(getString(R.string.favourites));

        // Both badge views start hidden.
        favoriteTab.a().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
        contactsTab.a().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);

        tabLayout.a();
        tabLayout.a(this);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.all));
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.favorite));
        viewPager.c();
        viewPager.a(pagerAdapter);
        viewPager.a(this);
    }

    @Override
    public void onBackPressed() {
        ((RootActivity) getParent()).handleBackPressed();
    }

    @Override
    public final void b(int state) {
    }

    @Override
    public final void a(int position, float positionOffset) {
    }

    @Override
    public final void a(int position) {
        // A page change selects the tab at the same position.
        tabLayout.a(position).e();
    }

    @Override
    public final void a(TabLayout.f tab) {
        viewPager.c(tab.c());
    }
}
