package com.ValvoZa.ZainPass.Ui;

/**
 * Loops until progressTicks reaches 100. Offline it jumps straight to 100, and each pass posts a
 * UI update.
 */
final class ProgressUpdateRunnable implements Runnable {

    final MainDashboardActivity activity;

    ProgressUpdateRunnable(final MainDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // There is no sleep inside the loop, so it polls and posts as fast as doProgressUpdate
        // returns.
        while (MainDashboardActivity.progressTicks < 100) {

            if (activity.online == true) {
                // Get the current amount achieved of the complete task as percent
                MainDashboardActivity.progressTicks = activity.doProgressUpdate();
            } else {
                // if offline, set the progress to max
                MainDashboardActivity.progressTicks=100;
            }

            // Post the message back to the handler
            activity.handler.post(new ProgressPostRunnable(this));
        }

        if (MainDashboardActivity.progressTicks >= 100){
            //hold the view for a quick moment before finishing
            try{
                // Holds the finished view for about two seconds; this sleep runs on the worker
                // thread, not the UI thread.
                Thread.sleep(2000);
            }catch(InterruptedException ie){
                ie.printStackTrace();
            }
        }
    }
}
