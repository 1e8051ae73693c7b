/*
 * Runs on the dashboard's handler for each tick posted by ProgressUpdateRunnable. It copies the
 * shared static progressTicks into the progress bar. Once the value reaches 100, it hides the bar,
 * signals completion, updates the config date and reloads the last-update text.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

final class ProgressPostRunnable implements Runnable {
    final ProgressUpdateRunnable parent;

    ProgressPostRunnable(final ProgressUpdateRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Remove the progress bar for connection if we are finished

        parent.activity.connectionProgress
                .setProgress(MainDashboardActivity.progressTicks);

        if (MainDashboardActivity.progressTicks >= 100) {
            parent.activity.connectionProgress.setVisibility(View.INVISIBLE);
            parent.activity.onProgressComplete();
            MainDashboardActivity.updateConfigDate();
            parent.activity.loadLastUpdateDateText();
        }
    }
}
