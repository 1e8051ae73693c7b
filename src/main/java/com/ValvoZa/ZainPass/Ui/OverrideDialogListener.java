/*
 * Forces the connection status reported by InternetStatusChecker to the one picked in the debug
 * dialog.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.ConnectionStatus;
import com.ValvoZa.ZainPass.Util.InternetStatusChecker;

final class OverrideDialogListener implements android.content.DialogInterface.OnClickListener {
    final DebugActivity activity;

    OverrideDialogListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The item index is used as the ConnectionStatus ordinal, so the dialog items must follow
        // the enum's declaration order.
        InternetStatusChecker.getIntance().setOverride(ConnectionStatus.values()[i]);
        dialog.dismiss();
    }
}
