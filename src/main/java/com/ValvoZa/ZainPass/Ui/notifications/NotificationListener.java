package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Told which button closed a notification.
 */
public interface NotificationListener {

    void onNotificationDismissed(NotificationButton button);
}
