/*
 * Reacts to the invalid-credential notification: when it is dismissed with the Accept button, the
 * user is sent to account settings; any other button type does nothing.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class InvalidCredentialDismissListener implements NotificationListener {
    final NetworksActivity activity;

    InvalidCredentialDismissListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton notificationButton) {
        if (notificationButton.getType() == ButtonType.Accept) {
            DebugLog.ui("OM.NetworksActivity", "user acknowledged invalid credential prompt");
            this.activity.startAccountSettings();
        }
    }
}
