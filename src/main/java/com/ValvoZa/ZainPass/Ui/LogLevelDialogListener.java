/*
 * Applies the log level picked in the debug dialog, both to the running logger and to saved
 * preferences.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.UserPref;

final class LogLevelDialogListener implements android.content.DialogInterface.OnClickListener {
    final DebugActivity activity;
    final String logLevelNames[];

    LogLevelDialogListener(DebugActivity activity, String names[]) {
        this.activity = activity;
        logLevelNames = names;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The level is the list index plus 2, so the first entry sets level 2; logLevelNames must
        // line up with the dialog's list.
        DebugLog.setLogLevel(i + 2);
        UserPref.getInstance(activity.getApplicationContext()).setLogLevel(i + 2);
        DebugLog.i("OM.DebugActivity", "set LOGLEVEL " + logLevelNames[i]);
        dialog.dismiss();
    }
}
