/*
 * Keeps one process-wide manager that loads notification definitions from XML files into a store
 * and decides whether to post them. postNotification drops a notification already showing, or
 * merges it into a queued entry with the same id, and otherwise hands a PostNotificationTask to a
 * cached thread pool; that task fills the shared PriorityQueue and wakes the
 * NotificationProcessor, which reads the same queue through a PendingQueueAdapter. The manager
 * also holds a weak reference to the dialog waiting to be shown.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import android.content.Context;

import com.ValvoZa.ZainPass.Ui.PendingDialog;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ConfigManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NotificationsManager {

    private ExecutorService executor = Executors.newCachedThreadPool();

    static String logTag = "OMNotificationsMgr";
    NotificationProcessor foreground = null;
    /**
     * Weak, so a waiting dialog fragment dropped elsewhere can still be garbage collected.
     */
    private WeakReference pendingDialog;
    private NotificationsStore notificationStore;
    PriorityQueue pendingQueue;
    private static NotificationsManager instance;

    private NotificationsManager() {
        pendingQueue = new PriorityQueue();
        notificationStore = new NotificationsStore();
        foreground = new NotificationProcessor(executor, new PendingQueueAdapter(this));
    }

    public static NotificationsManager getInstance() {
        // The null check here runs unlocked; init repeats it under the class lock, so concurrent
        // first calls build and load only one instance.
        if (instance == null) {
            init();
        }

        return instance;
    }

    // Each file is loaded from the first path that provides it.
    private void loadStoreFiles(List<String> paths, Map<Brand, String> files) {
        // HashMap iteration order is unspecified, so files for different scopes load in no fixed
        // order.
        for (Brand scope : files.keySet()) {
            for (String path : paths) {
                if (notificationStore.loadResources(scope, files.get(scope), path)) {
                    break;
                }
            }
        }
    }

    private void loadAllStoreFiles() {
        String profilePath = ConfigManager.getProfilePath();
        List<String> profilePaths = new LinkedList<>();
        profilePaths.add(profilePath);
        Context context = App.getContext();
        File omconfigPath = context.getDir("omconfig", Context.MODE_PRIVATE);
        profilePaths.add(omconfigPath.getPath());

        Map<Brand, String> globalFiles = new HashMap<>();
        // The iPass and Partner files are looked up in the profile directory first, then in the
        // app's private omconfig directory.
        globalFiles.put(Brand.iPass, "GlobalNotifications.xml");
        globalFiles.put(Brand.Partner, "PartnerNotifications.xml");
        loadStoreFiles(profilePaths, globalFiles);

        Map<Brand, String> notificationFiles = new HashMap<>();
        notificationFiles.put(Brand.Customer, "Notifications.xml");
        List<String> paths = new LinkedList<>();
        // The customer file is looked up in the profile's Custom subdirectory before the profile
        // directory itself, e.g. "<profile>/Custom/Notifications.xml" wins over
        // "<profile>/Notifications.xml".
        paths.add(profilePath + File.separatorChar + "Custom");
        paths.add(profilePath);
        loadStoreFiles(paths, notificationFiles);
    }

    final void setPendingDialog(PendingDialog dialog) {
        this.pendingDialog = new WeakReference(dialog);
    }

    private void schedulePost(DialogBuilder notification, NotificationListener listener) {
        this.executor.execute(new PostNotificationTask(this, notification, listener));
    }

    private boolean isSuppressed(DialogBuilder notification) {
        // Suppressed when the processor reports the notification as showing, or when
        // updateNotification found a queued entry with its id and swapped this content in; in both
        // cases no new entry is posted.
        return this.foreground.isShowing(notification) || this.pendingQueue.updateNotification(notification);
    }

    public static synchronized void init() {
        DebugLog.i(logTag, "Initializing notifications manager...");
        if (instance == null) {
            instance = new NotificationsManager();
            instance.loadAllStoreFiles();
        }
    }

    final boolean isForegroundActive() {
        // NotificationDialog.canShow reads this to hold dialogs back.
        return this.foreground.hasResponse();
    }

    public final void dismissNotification(NotificationId notificationId) {
        DialogBuilder notification = instance.notificationStore.get(notificationId);
        if (notification != null) {
            // A notification on screen is closed through the processor; otherwise any queued or
            // parked entry with the same id is dropped.
            if (this.foreground.isShowing(notification)) {
                this.foreground.dismissCurrent();
            } else {
                this.pendingQueue.removePending(notification);
            }

            switch (notification.type) {
                case StatusBarNotification:
                case RichStatusBarNotification:
                    // Status bar kinds are also dismissed through a presenter built for them, when
                    // the factory returns one.
                    NotificationPresenter presenter = DialogFactory.createNotification(notification);
                    if (presenter != null) {
                        presenter.dismiss();
                        break;
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public final PendingDialog getPendingDialog() {
        return (PendingDialog) this.pendingDialog.get();
    }

    public final String getResourceValue(Brand scope, String strId) {
        return this.notificationStore.getResourceValue(scope, strId);
    }

    public final void pauseForegroundNotifications(String exceptId) {
        // pause and resume change the processor's response state, which isForegroundActive
        // reports.
        this.foreground.signalResponse();
    }

    /**
     * True means the post was scheduled on the executor, not that anything is shown yet; false
     * means the id is unknown or the notification was suppressed.
     */
    public final boolean postNotification(NotificationId id, NotificationListener listener) {
        DialogBuilder notification = instance.notificationStore.get(id);
        boolean posted = false;
        if (notification != null) {
            if (!isSuppressed(notification)) {
                schedulePost(notification, listener);
                posted = true;
            }
        } else {
            DebugLog.i(logTag, "Notification with Id = " + id.getValue() + " not found.");
        }
        return posted;
    }

    public final boolean postNotification(DialogBuilder notification, NotificationListener listener) {
        boolean posted = false;
        if (notification != null && !isSuppressed(notification)) {
            schedulePost(notification, listener);
            posted = true;
        }
        return posted;
    }

    public final synchronized void reinit() {
        NotificationsStore resources = this.notificationStore;
        // Synchronized on this manager; the store is cleared and every file is searched again in
        // the same path order.
        resources.clearResources();
        DebugLog.i(logTag, "Reinitializing notifications manager...");
        instance.loadAllStoreFiles();
    }

    public final void resumeForegroundNotifications(String exceptId) {
        this.foreground.resetResponse();
    }
}
