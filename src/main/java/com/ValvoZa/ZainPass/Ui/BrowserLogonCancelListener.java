/*
 * Negative-button handler for the browser logon prompt that NetworksHandler builds; pressing it
 * only writes a UI log line, so the dialog closes with no other action.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class BrowserLogonCancelListener implements DialogInterface.OnClickListener {
    final NetworksHandler handler;

    BrowserLogonCancelListener(NetworksHandler networksHandler) {
        this.handler = networksHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "user cancelled browser logon prompt");
    }
}
