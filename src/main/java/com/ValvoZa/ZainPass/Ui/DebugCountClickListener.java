/*
 * Dialog button handler for DebugActivity; a click reads the length of the activity's logText and
 * ignores the result.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class DebugCountClickListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

     DebugCountClickListener(DebugActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i) {
        activity.logText.length();
    }
}
