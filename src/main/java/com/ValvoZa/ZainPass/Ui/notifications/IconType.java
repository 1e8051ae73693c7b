package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Icon drawn in a notification dialog's title.
 */
public enum IconType {
    Information, Warning, Error
}
