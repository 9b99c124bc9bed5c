package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * The transaction type spinner: shows the account types of the selected service.
 */
final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final MoneyTransferInputFragment fragment;

    TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A selection set on an empty list (a country with no services) reports a position past it.
        if (position < parent.getCount()) {
            MoneyTransferInputFragment.selectServiceType(fragment, String.valueOf(parent.getItemAtPosition(position)));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
