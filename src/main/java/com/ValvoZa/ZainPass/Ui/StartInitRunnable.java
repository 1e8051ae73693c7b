/*
 * Wraps StartActivity's static initialization for one activity instance as a Runnable.
 */
package com.ValvoZa.ZainPass.Ui;

final class StartInitRunnable implements Runnable {
    final StartActivity activity;

    StartInitRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        StartActivity.runInitialization(activity);
    }
}
