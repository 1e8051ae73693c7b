package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.analytics.ClientTracker;

/**
 * Base of the app's screens. While resumed it marks the app as in the foreground and shows the
 * in-app notification dialog that the notifications engine asks for by local broadcast; its start
 * and stop are reported to analytics as a screen view.
 */
public class BaseActivity extends FragmentActivity {
    static final String ACTION_REQUEST_SHOW_DIALOG = "com.ValvoZa.ZainPass.Action.RequestShowDialog";

    protected ActionBarView actionBar;

    private final BroadcastReceiver showDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPendingDialog();
        }
    };

    /** Shows the dialog the notifications engine left pending, unless it is already on screen. */
    final void showPendingDialog() {
        try {
            PendingDialog dialog = NotificationsManager.getInstance().getPendingDialog();
            if (dialog != null && !(dialog instanceof Fragment && ((Fragment) dialog).isAdded())) {
                dialog.showDialog(this, getSupportFragmentManager());
            }
        } catch (NullPointerException e) {
            // Nothing was ever posted.
            DebugLog.d("OM.BaseActivity", "no pending dialog");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientTracker.sendActivityStart(this);
    }

    @Override
    protected void onStop() {
        ClientTracker.sendActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(showDialogReceiver,
                new IntentFilter(ACTION_REQUEST_SHOW_DIALOG));
        App.setAppVisibilityState(getApplicationContext(), true);
        showPendingDialog();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(showDialogReceiver);
        App.setAppVisibilityState(getApplicationContext(), false);
        super.onPause();
    }
}
