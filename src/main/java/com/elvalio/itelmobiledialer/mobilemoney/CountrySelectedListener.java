/*
 * Country spinner callback: it stores the chosen position on the fragment, then passes it to the
 * fragment's static onCountrySelected.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * The country spinner: remembers the position and asks for that country's services.
 */
final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
    final MoneyTransferInputFragment fragment;

    CountrySelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Set first, so savedPosition already holds the new position while onCountrySelected runs.
        fragment.savedPosition = position;
        MoneyTransferInputFragment.onCountrySelected(fragment, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
