package com.ValvoZa.ZainPass.Ui.notifications;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one notification: id, presentation, title, messages, buttons and queue priority.
 * Built in code with the chained setters, or read from the notification XML files, whose keyed
 * strings are resolved against the current locale's resource store by prepare().
 */
public final class DialogBuilder {

    final NotificationId id;
    final NotificationId key;
    final DialogType type;
    final List<MessageText> messages = new ArrayList<MessageText>();
    final List<NotificationButton> buttons = new ArrayList<NotificationButton>();
    final List<MessageText> checkBoxes = new ArrayList<MessageText>();
    boolean cancelable;
    IconType iconType;
    private Priority priority = Priority.Normal;
    private TitleText title;
    String configPath;
    ResourceStore resources;
    int statusBarNotificationId;
    PendingIntent contentIntent;

    public DialogBuilder(NotificationId id, DialogType type) {
        this.id = id;
        this.key = id;
        this.type = type != null ? type : DialogType.Dialog;
    }

    /**
     * A snapshot of the list, so it can be walked while another thread adds to the builder.
     */
    static <T> List<T> asList(List<T> items) {
        synchronized (items) {
            return new ArrayList<T>(items);
        }
    }

    public final DialogBuilder addMessage(MessageText message) {
        synchronized (messages) {
            messages.add(message);
        }
        return this;
    }

    public final DialogBuilder addButton(NotificationButton button) {
        synchronized (buttons) {
            buttons.add(button);
        }
        return this;
    }

    public final DialogBuilder setTitle(TitleText title) {
        this.title = title;
        return this;
    }

    public final DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public final DialogBuilder setPriority(Priority priority) {
        if (priority != null) {
            this.priority = priority;
        }
        return this;
    }

    public final DialogBuilder setIconType(IconType iconType) {
        this.iconType = iconType;
        return this;
    }

    public final DialogBuilder setStatusBarNotificationId(int statusBarNotificationId) {
        this.statusBarNotificationId = statusBarNotificationId;
        return this;
    }

    public final DialogBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public final Priority getPriority() {
        return priority;
    }

    public final String getTitle() {
        return title != null ? title.getText() : null;
    }

    /**
     * Resolves the keyed title, messages and button labels in the attached resource store.
     */
    final void prepare() {
        if (resources == null) {
            return;
        }
        if (title != null) {
            title.resolve(resources);
        }
        for (MessageText message : asList(messages)) {
            message.resolve(resources);
        }
        for (NotificationButton button : asList(buttons)) {
            button.resolve(resources);
        }
    }
}
