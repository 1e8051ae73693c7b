package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * OK on the session limit alert: the session is extended when the limit is reached.
 */
final class SessionExtendClickListener implements DialogInterface.OnClickListener {

    final SessionLimitActivity activity;

    SessionExtendClickListener(SessionLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DebugLog.ui("OM.SessionLimitActivity", "user chose to extend the session");
        activity.sessionLimit.setUserValue("extend");
        activity.finish();
    }
}
