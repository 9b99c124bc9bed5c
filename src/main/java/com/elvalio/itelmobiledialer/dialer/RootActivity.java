package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.mobiledialer.onyx.v_max.R;

/**
 * The launcher screen: three tabs, the dialer (position 0), the call log and the contacts, each an
 * activity of its own. Starts loading the contact cache that the call log reads names from.
 */
public class RootActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_main);
        ContactCache.load(this);

        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("dialer").setIndicator(getString(R.string.dialer))
                .setContent(new Intent(this, ITelMobileDialerGUI.class)));
        tabHost.addTab(tabHost.newTabSpec("calllog").setIndicator(getString(R.string.call_log))
                .setContent(new Intent(this, CallLogActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator(getString(R.string.contacts))
                .setContent(new Intent(this, PhoneBookActivity.class)));
    }

    /** Shows the dialer tab. */
    public void switchToDialerTab() {
        getTabHost().setCurrentTab(0);
    }

    /** Back from a tab: another tab returns to the dialer, the dialer tab closes the app. */
    public void handleBackPressed() {
        if (getTabHost().getCurrentTab() != 0) {
            switchToDialerTab();
        } else {
            finish();
        }
    }
}
