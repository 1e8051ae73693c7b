package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Closes the session limit alert once the session has been acted on (the timeout disconnected
 * it), so a stale prompt does not stay on screen.
 */
final class SessionEndReceiver extends BroadcastReceiver {

    final SessionLimitActivity activity;

    SessionEndReceiver(SessionLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DebugLog.i("OM.SessionLimitActivity", "session event: "
                + intent.getStringExtra("com.ValvoZa.ZainPass.SESSION_LIMIT_EVENT"));
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        activity.finish();
    }
}
