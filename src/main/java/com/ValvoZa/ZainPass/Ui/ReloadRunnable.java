/*
 * Runnable that calls NetworksActivity.startPendingConnection, the same work
 * NetworksRefreshRunnable performs.
 */
package com.ValvoZa.ZainPass.Ui;

final class ReloadRunnable implements Runnable {
    final NetworksActivity activity;

    ReloadRunnable(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void run() {
        this.activity.startPendingConnection();
    }
}
