package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.StringId;

/**
 * Builds the ids of the notifications XmlReader reads from a notifications file, and takes each
 * finished notification.
 */
public interface NotificationFactory
{
    void addNotification(DialogBuilder notification);

    NotificationId createNotificationId(String id);

    StringId createStringId(String key);
}
