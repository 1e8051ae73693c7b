package com.ValvoZa.ZainPass.Ui.notifications;

import android.app.PendingIntent;

import com.ValvoZa.ZainPass.Util.App;

/**
 * A button of a notification: its slot, label and, for XML-defined notifications, the follow-up
 * action. Status-bar action buttons also carry an icon and the intent they fire.
 */
public final class NotificationButton {

    private final ButtonType type;
    private String label;
    private final ResultSource source;
    private StringId labelId;
    private ButtonAction action = ButtonAction.None;
    int icon;
    PendingIntent intent;

    public NotificationButton(ButtonType type, int labelResource) {
        this(type, App.getContext().getString(labelResource), ResultSource.User);
    }

    public NotificationButton(ButtonType type, String label, ResultSource source) {
        this.type = type;
        this.label = label;
        this.source = source;
    }

    public NotificationButton(ButtonType type, StringId labelId, ButtonAction action) {
        this(type, (String) null, ResultSource.User);
        this.labelId = labelId;
        this.action = action != null ? action : ButtonAction.None;
    }

    /**
     * An action button of a rich status-bar notification; it fires the intent when tapped.
     */
    public NotificationButton(int icon, PendingIntent intent, int labelResource, Object[] formatArgs) {
        this(ButtonType.Neutral, App.getContext().getString(labelResource, formatArgs), ResultSource.User);
        this.icon = icon;
        this.intent = intent;
    }

    final void resolve(ResourceStore resources) {
        if (labelId != null && resources != null) {
            label = resources.getString(labelId.key).getText();
        }
    }

    public final ButtonType getType() {
        return type;
    }

    public final String getLabel() {
        return label;
    }

    public final ButtonAction getAction() {
        return action;
    }
}
