/*
 * Negative-button handler for the connection prompt: it logs the cancellation and calls the static
 * NetworksActivity.onPromptCancelled, the same callback the disconnect prompt's cancel button
 * uses.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class ConnectionCancelListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    ConnectionCancelListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "user cancelled connection prompt");
        NetworksActivity.onPromptCancelled(this.activity);
    }
}
