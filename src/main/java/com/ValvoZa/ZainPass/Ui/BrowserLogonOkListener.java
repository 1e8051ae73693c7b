/*
 * Positive-button handler for the browser logon prompt: it logs the choice and opens a fixed web
 * page with an ACTION_VIEW intent.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class BrowserLogonOkListener implements DialogInterface.OnClickListener {
    final NetworksHandler handler;

    BrowserLogonOkListener(NetworksHandler networksHandler) {
        this.handler = networksHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "user OK'ed browser logon prompt");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com"));
        // The activity is taken from the NetworksHandler that built the dialog, so this listener
        // keeps no activity reference of its own.
        this.handler.activity.startActivity(intent);
    }
}
