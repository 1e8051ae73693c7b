/*
 * Runnable that starts the activity's pending connection through
 * NetworksActivity.startPendingConnection when run.
 */
package com.ValvoZa.ZainPass.Ui;

final class NetworksRefreshRunnable implements Runnable {
    final NetworksActivity activity;

    NetworksRefreshRunnable(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void run() {
        this.activity.startPendingConnection();
    }
}
