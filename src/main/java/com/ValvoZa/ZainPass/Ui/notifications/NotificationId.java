package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Names a notification; the brand picks the resource files its strings come from.
 */
public final class NotificationId {

    final Brand brand;
    private final String value;

    public NotificationId(String value) {
        this(Brand.iPass, value);
    }

    public NotificationId(Brand brand, String value) {
        this.brand = brand;
        this.value = value;
    }

    public final String getId() {
        return value;
    }

    public final String getValue() {
        return value;
    }
}
