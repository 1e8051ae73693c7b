package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the session limit alert closes it and its activity; the choice already made (by default
 * disconnect at the limit) stays.
 */
final class SessionLimitKeyListener implements DialogInterface.OnKeyListener {

    final SessionLimitActivity activity;

    SessionLimitKeyListener(SessionLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            activity.finish();
        }
        return true;
    }
}
