package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Shows one notification in its own way (dialog or status bar) and reports its dismissal.
 */
interface NotificationPresenter {

    boolean canShow();

    boolean canDiscard();

    void show(NotificationListener listener);

    void dismiss();
}
