package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * How a notification is presented: an in-app dialog, or a (rich) status-bar notification.
 */
public enum DialogType {
    Dialog, StatusBarNotification, RichStatusBarNotification
}
