/*
 * Confirm handler for a BrowserActivity prompt that disconnects and then reports the disconnect
 * back to the activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.ConnectionAction;

final class ResetConfirmListener implements android.content.DialogInterface.OnClickListener {
    final BrowserActivity activity;

    ResetConfirmListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        DebugLog.ui("OM.BrowserActivity", "user OK'ed prompt");
        // The disconnect runs first, with ConnectionAction.NONE, and only then does the static
        // onDisconnected callback update the activity.
        activity.connectionManager.disconnect(ConnectionAction.NONE);
        BrowserActivity.onDisconnected(activity);
    }
}
