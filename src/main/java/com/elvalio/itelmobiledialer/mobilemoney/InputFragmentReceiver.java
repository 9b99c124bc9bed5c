/*
 * Broadcast receiver that updates a money-transfer input fragment when session broadcasts arrive,
 * choosing its work by intent action. Bank data copies service types, account types and currency
 * from the shared session manager into the fragment and closes the shared progress dialog. Country
 * data reloads the country list at the saved position and, if a fetch was waiting, reselects that
 * country. Login success reloads countries from position 0. A retry request closes the dialog and
 * restarts the transfer.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class InputFragmentReceiver extends BroadcastReceiver {
    final MoneyTransferInputFragment fragment;

    InputFragmentReceiver(MoneyTransferInputFragment moneyTransferInputFragment) {
        super();
        fragment = moneyTransferInputFragment;
    }

    public final void onReceive(Context context, Intent intent) {
        Log.d("LogMobileMoney", "InputFragment BroadcastReceived for action  : " + intent.getAction());
        if (intent.getAction().equals("bank_list_action")) {
            fragment.serviceTypes = MoneyTransferActivity.manager.bankInfo.serviceTypes;
            fragment.accountTypesByService = MoneyTransferActivity.manager.bankInfo.accountTypesByService;
            fragment.populateServiceTypes();
            fragment.amountLabel.setText(String.format("%s (%s)", fragment.getString(R.string.amount), MoneyTransferActivity.manager.bankInfo.currency));

            if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                MobileMoneySession.progressDialog.dismiss();
            }
        } else if (intent.getAction().equals("counrty_list_action")) {
            MoneyTransferInputFragment.reloadCountries(fragment, fragment.savedPosition);
            fragment.countryAdapter.notifyDataSetChanged();
            // dataRequested marks that a country selection was waiting for this list. Clearing it
            // after one onCountrySelected call keeps later country broadcasts from selecting
            // again.
            if (fragment.dataRequested) {
                MoneyTransferInputFragment.onCountrySelected(fragment, fragment.savedPosition);
                fragment.dataRequested = false;
            }
        } else if (intent.getAction().equals("login_success_action")) {
            MoneyTransferInputFragment.reloadCountries(fragment, 0);
            fragment.countryAdapter.notifyDataSetChanged();
        } else if (intent.getAction().equals("retry_amount_request_action")) {
            if (MobileMoneySession.progressDialog != null && MobileMoneySession.progressDialog.isShowing()) {
                MobileMoneySession.progressDialog.dismiss();
            }
            fragment.startTransfer();
        }
    }
}
