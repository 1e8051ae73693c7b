/*
 * Refreshes the UsageDashboard when a USAGE_UPDATE broadcast arrives. The latest data comes from
 * the IntentActions instance, not from the intent itself, and all other actions are ignored.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.usage.IntentActions;

final class UsageDashboardReceiver extends BroadcastReceiver {
    final UsageDashboard dashboard;

    UsageDashboardReceiver(UsageDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(IntentActions.USAGE_UPDATE)) {
            UsageDashboard.refreshDashboard(dashboard, IntentActions.getInstance(dashboard).getData());
        }
    }
}
