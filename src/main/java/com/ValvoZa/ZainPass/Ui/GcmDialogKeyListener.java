package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GcmDialogKeyListener implements DialogInterface.OnKeyListener {
    final GcmActivity activity;

     GcmDialogKeyListener(GcmActivity gcmactivity) {
        activity = gcmactivity;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        boolean flag;
        flag = false;
        // Key code 4 is KEYCODE_BACK; returning true consumes it, so the dialog does not handle
        // back itself.
        if (i == 4) {
            if (activity.alertDialog != null)
                activity.alertDialog.dismiss();
            activity.finish();
            flag = true;
        }
        return flag;
    }
}
