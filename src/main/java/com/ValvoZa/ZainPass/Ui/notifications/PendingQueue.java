/*
 * Operations the notification processor uses to take, park and restore queued notifications.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

interface PendingQueue {

    void addPending(QueuedNotification queuedNotification);
    QueuedNotification getNextNotification();
    boolean isEmpty();
    void restorePendingItems();

}
