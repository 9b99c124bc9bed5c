/*
 * Broadcast receiver bound to MoneyTransferActivity that moves the mobile money flow forward
 * according to the action string the manager broadcasts. After login it sends any pending stored
 * transfers. A country list reply refills the activity's transfer items and shows the input
 * screen, and an amount reply either opens the confirmation screen or shows an error. A transfer
 * reply records or removes the transaction in CallLogStore, may close the processing dialog and
 * log out, and then clears the shared state. The branches read their results from static fields on
 * MoneyTransferActivity.manager rather than from intent extras.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.database.MoneyTransaction;
import com.elvalio.mobiledialer.onyx.v_max.R;

final class MoneyTransferReceiver extends BroadcastReceiver {

    final MoneyTransferActivity activity;

    MoneyTransferReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("LogMobileMoney", "Activity BroadcastReceived for action  : " + intent.getAction());

        // getAction() is used directly, so every intent this receiver gets must carry an action,
        // and the strings must match the sender exactly, including the spelling
        // "counrty_list_action".
        if (intent.getAction().equals("login_success_action")) {
            String[] pendingTransaction = CallLogStore.getInstance(activity).getPendingTransfers();
            // When ids are pending, the activity sends them and the session progress dialog is
            // left to that path; when none are pending, the dialog is closed here.
            if (pendingTransaction.length > 0) {
                activity.sendTransfers(pendingTransaction);
            } else {
                MobileMoneySession.progressDialog.dismiss();
            }

            // Appends to the existing list without clearing it, unlike the country list branch,
            // and is skipped when countries is null.
            if (MoneyTransferActivity.manager.countries != null) activity.transferItems.addAll(MoneyTransferActivity.manager.countries);
        } else if (intent.getAction().equals("counrty_list_action")) {

            MobileMoneySession.progressDialog.dismiss();

            // The existing list object is refilled in place when there is one; only when it is
            // null does the activity take the manager's list itself.
            if (activity.transferItems != null) {
                activity.transferItems.clear();
                activity.transferItems.addAll(MoneyTransferActivity.manager.countries);
            } else {
                activity.transferItems = MoneyTransferActivity.manager.countries;
            }
            activity.showInputFragment();

        } else if (intent.getAction().equals("amount_action")) {

            MobileMoneySession.progressDialog.dismiss();

            MoneyTransferInputFragment.dataLoaded = false;

            MoneyTransferActivity.moneyTransferData = MoneyTransferActivity.manager.amountResponse;
            // Status "0" is the success case: the input fragment's static dialog is closed and
            // cleared, then the confirmation screen is shown; a server message, when present,
            // takes priority over the local text for any other code.
            if ("0".equals(MoneyTransferActivity.moneyTransferData.statusCode)) {
                if (MoneyTransferInputFragment.progressDialog != null) {
                    MoneyTransferInputFragment.progressDialog.dismiss();
                    MoneyTransferInputFragment.progressDialog = null;
                }
                activity.showConfirmFragment();
            } else {

                if (MoneyTransferActivity.moneyTransferData.message.length() > 0) {
                    MoneyTransferActivity.showConfirmDialog(activity, MoneyTransferActivity.moneyTransferData.message, false);
                } else {
                    String msg;
                    // Known negative codes map to local strings, so "-9" gives amount_is_too_high,
                    // while "-1" and any unlisted code such as "-3" fall to unknown_error.
                    switch (MoneyTransferActivity.moneyTransferData.statusCode) {
                        case "-8":
                            msg = activity.getString(R.string.amount_is_too_low);
                            break;
                        case "-9":
                            msg = activity.getString(R.string.amount_is_too_high);
                            break;
                        case "-10":
                            msg = activity.getString(R.string.invalid_amount);
                            break;
                        case "-2":
                            msg = activity.getString(R.string.low_balance);
                            break;
                        case "-4":
                            msg = activity.getString(R.string.agent_low_balance);
                            break;
                        case "-5":
                            msg = activity.getString(R.string.agent_rate_not_found);
                            break;
                        case "-1":
                        default:
                            msg = activity.getString(R.string.unknown_error);
                            break;
                    }

                    MoneyTransferActivity.showConfirmDialog(activity, msg, false);
                }
            }

        } else if (intent.getAction().equals("money_transfer_action")) {

            MobileMoneySession.progressDialog.dismiss();

            // Both the result and the bank list data must exist; otherwise the manager is only
            // logged out and none of the shared state is reset.
            if (MoneyTransferActivity.manager.transferResult != null && MoneyTransferActivity.bankListData != null) {
                // An empty transaction id skips storing; parseInt on the id and status expects
                // numeric strings and would throw NumberFormatException out of onReceive
                // otherwise.
                if (!MoneyTransferActivity.manager.transferResult.transactionId.equals("")) {
                    String currencyCode = "";
                    // When currency is null the catch leaves currencyCode empty, so an amount of
                    // "50" is stored as "50 " with a trailing space.
                    try {
                        currencyCode = MoneyTransferActivity.manager.currency.currencyCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MoneyTransaction transaction = new MoneyTransaction(Integer.parseInt(MoneyTransferActivity.manager.transferResult.transactionId), MoneyTransferActivity.bankListData.transactionNumber, MoneyTransferActivity.bankListData.amount + " " + currencyCode, Integer.parseInt(MoneyTransferActivity.manager.transferResult.status), System.currentTimeMillis());

                    // A non-empty transaction number inserts the record; an empty one deletes the
                    // stored record with this id and status instead.
                    if (!MoneyTransferActivity.bankListData.transactionNumber.equals(""))
                        CallLogStore.getInstance(activity).insert(transaction);
                    else
                        CallLogStore.getInstance(activity).delete(Integer.parseInt(MoneyTransferActivity.manager.transferResult.transactionId), Integer.parseInt(MoneyTransferActivity.manager.transferResult.status));
                }

                Log.d("jdoe_money", MoneyTransferActivity.manager.transferResult.transactionId + " : " + MoneyTransferActivity.manager.transferResult.status);
                // Any status other than 2 ends the wait, provided the confirmation dialog still
                // exists: the dialog is closed and cleared, the busy flag is reset, the manager
                // logs out and the server message is shown. With status 2 the dialog stays up, so
                // the one-minute timeout runnable can still act.
                if (Integer.parseInt(MoneyTransferActivity.manager.transferResult.status) != 2 && MoneyTransferConfirmationFragment.progressDialog != null) {
                    MoneyTransferConfirmationFragment.progressDialog.dismiss();
                    MoneyTransferConfirmationFragment.progressDialog = null;
                    MoneyTransferActivity.isTransferBusy = false;

                    MoneyTransferActivity.manager.logout();

                    MoneyTransferActivity.showConfirmDialog(activity, MoneyTransferActivity.manager.transferResult.message, true);
                }

                // Cleared for every result, whatever its status, so a later transfer starts
                // without earlier amount, country, currency or result data.
                MoneyTransferActivity.moneyTransferData.reset();

                MoneyTransferActivity.manager.countries = null;
                MoneyTransferActivity.manager.currency = null;
                MoneyTransferActivity.manager.amountResponse = null;
                MoneyTransferActivity.manager.transferResult = null;

                MoneyTransferActivity.bankListData.reset();
            } else {
                MoneyTransferActivity.manager.logout();
            }
        }
    }
}
