package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Picks the presenter for a notification's type.
 */
final class DialogFactory {

    private DialogFactory() {
    }

    static NotificationPresenter createNotification(DialogBuilder notification) {
        if (notification == null) {
            return null;
        }
        switch (notification.type) {
            case StatusBarNotification:
            case RichStatusBarNotification:
                return new StatusBarPresenter(notification);
            default:
                NotificationDialog dialog = new NotificationDialog();
                dialog.setNotification(notification);
                return dialog;
        }
    }
}
