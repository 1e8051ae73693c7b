package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Key of a string in the notification resource files, resolved when the notification is shown.
 */
public final class StringId {

    final String key;

    public StringId(String key) {
        this.key = key;
    }
}
