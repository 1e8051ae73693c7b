/*
 * Key handler for GcmActivity's dialog: the back key dismisses the alert if one exists, closes the
 * activity and is consumed, while other keys return false for default handling.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GcmDialogKeyListener implements DialogInterface.OnKeyListener {
    final GcmActivity activity;

     GcmDialogKeyListener(GcmActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled;
        handled = false;
        // The key action is not checked, so this runs for both the down and the up event of one
        // back press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.alertDialog != null)
                activity.alertDialog.dismiss();
            activity.finish();
            handled = true;
        }
        return handled;
    }
}
