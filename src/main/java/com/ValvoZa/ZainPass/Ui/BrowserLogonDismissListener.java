/*
 * Notification counterpart of the browser logon prompt: when the notification is dismissed with
 * the Accept button, it opens a fixed web page in a browser through an ACTION_VIEW intent started
 * from the held activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.net.Uri;

import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class BrowserLogonDismissListener implements NotificationListener {
    final NetworksActivity activity;

    BrowserLogonDismissListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton notificationButton) {
        // Only the Accept button type acts; every other button type falls to the default branch
        // and returns without doing anything.
        switch (notificationButton.getType()) {
            case Accept:
                DebugLog.ui("OM.NetworksActivity", "showNotAniPassNetworkDialog:user OK'ed browser logon prompt");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com"));
                this.activity.startActivity(intent);
                return;
            default:
                return;
        }
    }
}
