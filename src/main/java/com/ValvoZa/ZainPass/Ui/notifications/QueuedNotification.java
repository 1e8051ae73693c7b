/*
 * Pairs a queued notification with its listener; updateNotification may swap the notification in
 * place.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

final class QueuedNotification {

    DialogBuilder notification;
    NotificationListener listener;

    QueuedNotification(DialogBuilder dialog, NotificationListener listener) {
        this.notification = dialog;
        this.listener = listener;
    }
}
