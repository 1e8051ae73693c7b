/*
 * Message handler for MainDashboardActivity that refreshes the connection status for a few payload
 * states and ignores every other message.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;

final class DashboardHandler extends Handler {
    final MainDashboardActivity activity;

    DashboardHandler(MainDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 4:
                // Only what == 4 is handled, and obj must then be a MessagePayload or the cast
                // throws; states 0, 8 and 9 redraw the status, and other states do nothing.
                switch (((MessagePayload) message.obj).state) {
                    case 0:
                    case 8:
                    case 9:
                        activity.updateConnectionStatus();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
