package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Queue priority of a notification; earlier constants are served first. UrgentWithDismissAll
 * also empties the queue and closes the notification on screen.
 */
public enum Priority {
    UrgentWithDismissAll, Urgent, High, Normal, Low
}
