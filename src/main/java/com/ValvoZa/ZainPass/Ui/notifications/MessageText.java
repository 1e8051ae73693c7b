package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * One message line of a notification: literal text, an app string resource, or a resource key.
 */
public final class MessageText extends Message2 {

    public MessageText(String text) {
        super(text);
    }

    public MessageText(int resource, Object... formatArgs) {
        super(resource, formatArgs);
    }

    public MessageText(StringId stringId) {
        super(stringId);
    }
}
