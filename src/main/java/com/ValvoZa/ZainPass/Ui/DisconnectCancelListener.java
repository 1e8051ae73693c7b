/*
 * Negative-button handler for the disconnect prompt: it logs the cancellation and calls
 * NetworksActivity.onPromptCancelled, so cancelling a disconnect ends the same way as cancelling a
 * connection.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class DisconnectCancelListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    DisconnectCancelListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "user cancelled disconnect prompt");
        NetworksActivity.onPromptCancelled(this.activity);
    }
}
