package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Slot of a notification button; Uninitialized means the notification closed without a press.
 */
public enum ButtonType {
    Uninitialized, Accept, Reject, Neutral
}
