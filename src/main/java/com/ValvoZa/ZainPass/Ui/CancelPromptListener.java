/*
 * Cancel handler for a BrowserActivity prompt; it only logs that the user cancelled and takes no
 * further action.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class CancelPromptListener implements android.content.DialogInterface.OnClickListener {
    final BrowserActivity activity;

    CancelPromptListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        DebugLog.ui("OM.BrowserActivity", "user cancelled prompt");
    }
}
