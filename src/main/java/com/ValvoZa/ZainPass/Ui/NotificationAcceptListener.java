/*
 * Starts a user connection when the attached notification is dismissed with Accept, as
 * ConnectionOkListener does for the dialog; any other button type leaves the connection untouched.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;

final class NotificationAcceptListener implements NotificationListener {
    final NetworksActivity activity;

    NotificationAcceptListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton notificationButton) {
        if (notificationButton.getType() == ButtonType.Accept) {
            this.activity.startUserConnect();
        }
    }
}
