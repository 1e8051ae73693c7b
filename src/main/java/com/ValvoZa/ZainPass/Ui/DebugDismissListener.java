/*
 * Dialog button handler for DebugActivity whose onClick does nothing, so a press brings only the
 * dialog's own behaviour.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class DebugDismissListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

     DebugDismissListener(DebugActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i) {
      
    }
}
