/*
 * Callbacks used while one notification file is read: ids are tagged with the file's Brand scope,
 * and each parsed DialogBuilder is put into the shared NotificationsStore under its id value.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.config.NotificationFactory;

import java.io.File;

final class FileNotificationFactory implements NotificationFactory {

    final NotificationsStore store;
    final File file;
    final Brand scope;

    FileNotificationFactory(NotificationsStore store, File file, Brand scope) {
        this.store = store;
        this.file = file;
        this.scope = scope;
    }

    @Override
    public final void addNotification(DialogBuilder notification) {
        String id = notification.id.getValue();
        // Stores the directory that holds the file, e.g. "/x/profile" for
        // "/x/profile/Notifications.xml".
        notification.configPath = file.getParent();
        store.resources.put(id, notification);
    }

    @Override
    public final NotificationId createNotificationId(String id) {
        return new NotificationId(scope, id);
    }

    @Override
    public final StringId createStringId(String key) {
        return new StringId(key);
    }
}
