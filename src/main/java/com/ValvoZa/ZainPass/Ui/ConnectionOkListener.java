/*
 * Positive-button handler for the connection prompt: it logs the confirmation and starts the
 * connection through NetworksActivity.startUserConnect, the same entry NotificationAcceptListener
 * uses for an accepted notification.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class ConnectionOkListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    ConnectionOkListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "user OK'ed connection prompt");
        this.activity.startUserConnect();
    }
}
