package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Title of a notification: literal text, an app string resource, or a resource key.
 */
public final class TitleText extends Message2 {

    public TitleText(String text) {
        super(text);
    }

    public TitleText(int resource) {
        super(resource);
    }

    public TitleText(StringId stringId) {
        super(stringId);
    }
}
