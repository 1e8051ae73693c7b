/*
 * Runs on the manager's executor to add one notification to the shared queue and then ask the
 * foreground processor to work through the queue.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class PostNotificationTask implements Runnable {

    final NotificationsManager manager;
    final DialogBuilder notification;
    final NotificationListener listener;

    PostNotificationTask(NotificationsManager manager,
                         DialogBuilder notification,
                         NotificationListener listener) {
        this.manager = manager;
        this.notification = notification;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // An urgent dismiss-all notification first stops the processor and empties every priority
        // list, so it is queued alone; parked items survive because clear leaves them.
        if (notification.getPriority() == Priority.UrgentWithDismissAll) {
            DebugLog.i(NotificationsManager.logTag, "Dismissing all notifications... as we received notification with priority " + Priority.UrgentWithDismissAll.toString());
            this.manager.foreground.stopProcessing();
            this.manager.pendingQueue.clear();
        }
        this.manager.pendingQueue.enqueue(new QueuedNotification(this.notification, this.listener));
        this.manager.foreground.processQueue();
    }
}
