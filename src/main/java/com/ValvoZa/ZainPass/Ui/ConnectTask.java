package com.ValvoZa.ZainPass.Ui;

/**
 * Posted on the networks screen's main handler when the user asks to connect: runs the credential
 * checks and then the connection (NetworksActivity.startConnection).
 */
final class ConnectTask implements Runnable {
    final NetworksActivity activity;
    /** Passed by the caller (always 0); the task does not read it. */
    final int arg;

    ConnectTask(NetworksActivity activity, int arg) {
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public final void run() {
        activity.startConnection();
    }
}
