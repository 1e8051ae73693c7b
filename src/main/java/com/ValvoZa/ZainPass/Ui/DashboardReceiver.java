/*
 * Broadcast receiver for MainDashboardActivity that refreshes the data usage display when an
 * ACTION_DATA_UPDATED broadcast arrives; broadcasts with any other action are received but
 * ignored.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.usage.IntentActions;

final class DashboardReceiver extends BroadcastReceiver {
    final MainDashboardActivity activity;

    DashboardReceiver(MainDashboardActivity mainDashboardActivity) {
        this.activity = mainDashboardActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(IntentActions.ACTION_DATA_UPDATED)) {
            activity.updateDataUsage();
        }
    }
}
