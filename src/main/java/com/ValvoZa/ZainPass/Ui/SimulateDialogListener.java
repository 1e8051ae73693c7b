/*
 * Sets simulation mode from the debug dialog, then ends the app's process.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.os.Process;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

final class SimulateDialogListener implements android.content.DialogInterface.OnClickListener {
    final DebugActivity activity;
    final String simulateNames[];

    SimulateDialogListener(DebugActivity activity, String names[]) {
        this.activity = activity;
        simulateNames = names;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The index picks two flags: 0 sets neither, 1 only the first, 2 only the second and 3
        // both.
        ApplicationPrefs.getInstance(activity).simulate(i == 1 || i == 3, i == 2 || i == 3);
        DebugLog.i("OM.DebugActivity", "set SIMULATE: " + simulateNames[i]);
        dialog.dismiss();
        // Killing the process ends the app right after the choice is saved.
        Process.killProcess(Process.myPid());
    }
}
