package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class DebugCountClickListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

     DebugCountClickListener(DebugActivity debugactivity) {
        activity = debugactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        // The length is read but not used.
        activity.logText.length();
    }
}
