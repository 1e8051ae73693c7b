package com.ValvoZa.ZainPass.Ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.ValvoZa.ZainPass.Util.App;

/**
 * Looks up an answer stored for a notification (by id), which then stands for the user's press
 * without showing the notification again.
 */
final class DismissResultLookup {

    static final String PREFS_NAME = "OMNotificationResults";

    private DismissResultLookup() {
    }

    static NotificationButton getSavedResult(DialogBuilder notification) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(notification.id.getValue(), null);
        if (saved == null) {
            return null;
        }
        try {
            return new NotificationButton(ButtonType.valueOf(saved), (String) null, ResultSource.Saved);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
