/*
 * Exposes the manager's PriorityQueue to the NotificationProcessor through the PendingQueue
 * interface, reading the manager's field on each call; addPending parks an item and
 * restorePendingItems puts parked items back into the priority lists.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

final class PendingQueueAdapter implements PendingQueue {


    final NotificationsManager manager;

    PendingQueueAdapter(NotificationsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void addPending(QueuedNotification oqn) {
        this.manager.pendingQueue.addPending(oqn);
    }

    @Override
    public final QueuedNotification getNextNotification() {
        return this.manager.pendingQueue.poll();
    }

    @Override
    public final boolean isEmpty() {
        return this.manager.pendingQueue.isEmpty();
    }

    @Override
    public final void restorePendingItems() {
        this.manager.pendingQueue.restorePending();
    }
}
