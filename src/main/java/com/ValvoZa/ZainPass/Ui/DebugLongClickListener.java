/*
 * A long press opens the debug menu of DebugActivity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

final class DebugLongClickListener implements android.view.View.OnLongClickListener {
    final DebugActivity activity;

    DebugLongClickListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        activity.showDebugMenu();
        // Returning false leaves the long click unconsumed, so other long-press handling on the
        // view still runs.
        return false;
    }
}
