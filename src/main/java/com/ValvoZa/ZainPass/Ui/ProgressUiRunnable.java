/*
 * Applies the shared progressStep to the progress bar and, once it reaches 100, hides the bar and
 * refreshes the UI.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

final class ProgressUiRunnable implements Runnable {
    final ProgressLoopRunnable loop;

    ProgressUiRunnable(ProgressLoopRunnable progressLoopRunnable) {
        this.loop = progressLoopRunnable;
    }

    @Override
    public final void run() {
        // progressStep is read when this runs, not when it was posted, so several queued updates
        // may draw the same later value.
        this.loop.activity.connectionProgress.setProgress(NetworksActivity.progressStep);
        if (NetworksActivity.progressStep >= 100) {
            this.loop.activity.connectionProgress.setVisibility(View.INVISIBLE);
            // Clears the progress flags so the next connection can start a new progress thread.
            this.loop.activity.progressRunning = false;
            this.loop.activity.progressStarted = false;
            this.loop.activity.updateUi();
        }
    }
}
