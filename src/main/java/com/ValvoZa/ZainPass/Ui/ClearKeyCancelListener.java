/*
 * Negative-button handler for the clear-WiFi-key prompt; it only logs the cancellation and leaves
 * the stored key and the selected network untouched.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class ClearKeyCancelListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    ClearKeyCancelListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "cancel clear WiFi key prompt");
    }
}
