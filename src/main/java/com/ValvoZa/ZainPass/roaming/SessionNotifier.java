/*
 * Keeps the NotificationManager and id of the session-limit warning so that SessionLimitController
 * can cancel that notification later.
 */
package com.ValvoZa.ZainPass.roaming;

import android.app.NotificationManager;

final class SessionNotifier {

    final SessionLimitController session;
    private int notificationId;
    //Notification Manager to track the Notification
    private NotificationManager notificationManager;

    public SessionNotifier(SessionLimitController limitController, NotificationManager NotificationManager1, int NotificationID) {
        super();
        session = limitController;
        notificationManager = NotificationManager1;
        // NotificationManager.cancel removes a notification by id, so this value must equal the id
        // it was posted with.
        notificationId = NotificationID;

    }

    public final NotificationManager getSessionNotification() {
        return notificationManager;
    }

    public final int getSessionNotificationID() {
        return notificationId;
    }
}
