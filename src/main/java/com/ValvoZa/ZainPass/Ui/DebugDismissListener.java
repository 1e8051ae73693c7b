package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

/**
 * Leaves dismissal to the dialog's default behaviour.
 */
final class DebugDismissListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

     DebugDismissListener(DebugActivity debugactivity) {
        activity = debugactivity;
    }

    /**
     * Nothing is done here beyond the dialog closing.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
      
    }
}
