/*
 * Carries an integer state for a dashboard message; DashboardHandler reads it from message.obj.
 */
package com.ValvoZa.ZainPass.Ui;

final class MessagePayload {
    final MainDashboardActivity activity;
    public int state;

    MessagePayload(MainDashboardActivity activity, int i) {
        this.activity = activity;
        this.state = i;
    }
}
