/*
 * Loops until the static progressStep reaches 100, taking each step from doProgressUpdate while
 * inProgress holds and jumping to 100 otherwise, and posts a ProgressUiRunnable to eventHandler on
 * every pass.
 */
package com.ValvoZa.ZainPass.Ui;

final class ProgressLoopRunnable implements Runnable {
    final NetworksActivity activity;

    ProgressLoopRunnable(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void run() {
        while (NetworksActivity.progressStep < 100) {
            if (this.activity.inProgress) {
                NetworksActivity.progressStep = this.activity.doProgressUpdate();
            } else {
                NetworksActivity.progressStep = 100;
            }
            this.activity.eventHandler.post(new ProgressUiRunnable(this));
        }
    }
}
