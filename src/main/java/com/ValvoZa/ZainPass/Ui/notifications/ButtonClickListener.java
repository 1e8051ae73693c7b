/*
 * Records which button the user pressed by storing it on the owning NotificationDialog, which
 * later hands it to its listener when the dialog closes.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import android.content.DialogInterface;

final class ButtonClickListener implements DialogInterface.OnClickListener {

    final NotificationDialog dialog;
    final NotificationButton button;

    ButtonClickListener(NotificationDialog dialog, NotificationButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.selectedButton = button;
    }
}
