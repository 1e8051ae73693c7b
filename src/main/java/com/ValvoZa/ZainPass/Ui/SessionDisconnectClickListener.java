package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Cancel on the session timeout warning: ends the session now (auto-connect to it is turned off
 * and Wi-Fi is disconnected).
 */
final class SessionDisconnectClickListener implements DialogInterface.OnClickListener {

    final SessionLimitActivity activity;

    SessionDisconnectClickListener(SessionLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DebugLog.ui("OM.SessionLimitActivity", "user chose to disconnect");
        activity.sessionLimit.setUserValue("disconnect");
        activity.sessionLimit.handleDisconnect(activity.context);
        activity.finish();
    }
}
