package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.elvalio.itelmobiledialer.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void lists() {
        TestSupport.setupContacts();
        TestSupport.addContact(RuntimeEnvironment.getApplication(), "Bob", "555", false);
        TestSupport.addContact(RuntimeEnvironment.getApplication(), "anna", "556", true);
        PhoneBookActivity activity = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
