/*
 * Keeps queued notifications in one FIFO list per Priority plus a separate list of parked items,
 * all guarded by one lock. poll serves the first Priority constant, in declaration order, that has
 * items, taking the oldest entry of that list. Entries are matched by notification id value, which
 * lets a repost update content in place and lets removal find an entry in either the parked list
 * or its priority list.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class PriorityQueue {

    private static String logTag = "OMNotificationsMgr.PriorityQueueMgr";
    /**
     * Keyed by Priority; a list is created on the first enqueue for that priority and kept,
     * possibly empty, until clear.
     */
    private Map queues = new HashMap();
    private Object lock = new Object();
    /**
     * Parked entries are invisible to poll and isEmpty until restorePending moves them back.
     */
    private List pendingItems = new ArrayList();

    final QueuedNotification poll() {

        QueuedNotification removed = null;
        synchronized (this.lock) {
            Priority[] priorities = Priority.values();
            // E.g. with constants declared A, B, C and items only under B and C, the head of B's
            // list is returned.
            for (Priority priority : priorities)
                if (this.queues.containsKey(priority)) {
                    List queue = (List)this.queues.get(priority);

                    if (queue.size() > 0) {
                        removed = (QueuedNotification) queue.remove(0);
                        return removed;
                    }
                }
        }

        // Null when every list is empty.
        return removed;
    }

    final void enqueue(QueuedNotification oqn) {
        if (oqn == null) {
            DebugLog.i(logTag, "Cannot add null notification to queue...");
        }
        else {
            Priority priority = oqn.notification.getPriority();
            synchronized (this.lock) {
                if (!this.queues.containsKey(priority)) {
                    List queue = new LinkedList();
                    this.queues.put(priority, queue);
                    queue.add(oqn);
                }
                else {
                    List queue = (List) this.queues.get(priority);
                    queue.add(oqn);
                }
            }
        }
    }

    final boolean updateNotification(DialogBuilder builder) {

        QueuedNotification oqn = null;
        boolean updated = false;

        synchronized (this.lock) {
            // Parked items are searched first, then only the list for the new builder's priority.
            oqn = findEntry(this.pendingItems, builder);
            if (oqn == null) {
                Priority priority = builder.getPriority();
                List queue = (List)this.queues.get(priority);
                oqn = findEntry(queue, builder);
            }

            if (oqn != null) {
                // Replacing the notification keeps the entry's place in line and its listener.
                oqn.notification = builder;
                updated = true;
            }
        }

        return updated;
    }

    final void clear() {
        synchronized (this.lock) {
            // Only the priority lists are emptied; parked items stay.
            this.queues.clear();
        }
    }

    final void addPending(QueuedNotification oqn) {
        synchronized (this.lock) {
            this.pendingItems.add(oqn);
        }
    }

    final void removePending(DialogBuilder notification) {
        synchronized (this.lock) {
            List items = this.pendingItems;
            QueuedNotification oqn = findEntry(items, notification);
            if (oqn == null) {
                Priority priority = notification.getPriority();
                if (this.queues.containsKey(priority)) {
                    items = (List)this.queues.get(priority);
                    oqn = findEntry(items, notification);
                }
            }

            if (oqn != null) {
                // items refers to whichever list held the match, so the entry is removed from that
                // list.
                items.remove(oqn);
            }
        }
    }

    private static QueuedNotification findEntry(List entries, DialogBuilder builder) {
        QueuedNotification oqn = null;
        if (entries != null) {
            String notificationId = builder.id.getValue();
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                QueuedNotification entry = (QueuedNotification)iterator.next();
                // The first entry with an equal id value wins; ids are compared as strings.
                if (notificationId.equals(entry.notification.id.getValue())) {
                    oqn = entry;
                    break;
                }
            }
        }
        return oqn;
    }

    final void restorePending() {
        synchronized (this.lock) {
            Iterator iterator = this.pendingItems.iterator();
            while (iterator.hasNext()) {
                QueuedNotification oqn = (QueuedNotification)iterator.next();
                // enqueue takes the same lock again, which Java's reentrant monitors allow on this
                // thread; parked items go to the back of their priority lists.
                enqueue(oqn);
            }

            this.pendingItems.clear();
        }
    }

    final boolean isEmpty() {
        synchronized (this.lock) {
            Priority[] priorities = Priority.values();
            int count = priorities.length;
            for (int index = 0; index < count; ++index) {
                Priority priority = priorities[index];
                if (this.queues.containsKey(priority) &&
                ((List)this.queues.get(priority)).size() > 0) {
                    return false;
                }
            }

            return true;
        }
    }
}
