package com.elvalio.itelmobiledialer.phonebook;

import androidx.appcompat.widget.SearchView;

/**
 * The toolbar's search view: its text filters the contact list as it is typed or submitted.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final ContactsFragment fragment;

    SearchQueryListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return fragment.filterContacts(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return fragment.filterContacts(newText);
    }
}
