package com.ValvoZa.ZainPass.Ui;

/**
 * Posted to show a short message (string resource, Toast duration) on the networks screen.
 */
final class ToastThread implements Runnable {

    final NetworksActivity activity;
    final int messageId;
    final int duration;

    ToastThread(NetworksActivity activity, int messageId, int duration) {
        this.activity = activity;
        this.messageId = messageId;
        this.duration = duration;
    }

    @Override
    public final void run() {
        activity.showToast(messageId, duration);
    }
}
