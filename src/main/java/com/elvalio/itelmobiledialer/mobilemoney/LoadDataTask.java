/*
 * Background task that makes sure the shared mobile money manager is logged in and then requests
 * data for the given transfer ids with the session user and password. Before it starts, it shows
 * or keeps the shared session progress dialog. It closes that dialog itself only when there is
 * nothing to request or login failed, and on a failed login it also posts an update-failed toast
 * through the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.onyx.v_max.R;

final class LoadDataTask extends AsyncTask {
    final MoneyTransferActivity activity;
    final String[] transferIds;

    LoadDataTask(MoneyTransferActivity activity, String[] transferIds) {
        this.activity = activity;
        this.transferIds = transferIds;
    }

    @Override
    protected final void onPreExecute() {
        // A new dialog is made only when the current one is not showing, so a visible dialog is
        // kept; either way it is made cancelable below.
        if (!MobileMoneySession.progressDialog.isShowing()) {
            MobileMoneySession.progressDialog.dismiss();
            MobileMoneySession.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        }

        MobileMoneySession.progressDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object[] voids) {

        // One login attempt only; the second isLoggedIn check below decides between requesting and
        // failing.
        if (!MoneyTransferActivity.manager.isLoggedIn()) {
            MoneyTransferActivity.manager.login();
        }

        if (MoneyTransferActivity.manager.isLoggedIn()) {
            if (transferIds.length > 0)
                MoneyTransferRequester.requestData(MoneyTransferActivity.manager.getToken(), transferIds, MobileMoneySession.sessionUser, MobileMoneySession.sessionPassword);
            else
                MobileMoneySession.progressDialog.dismiss();
        } else {
            MobileMoneySession.progressDialog.dismiss();
            activity.handler.post(new UpdateFailedRunnable(this));
        }

        return null;
    }
}
