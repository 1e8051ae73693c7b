package com.ValvoZa.ZainPass.connectionquality;

/**
 * The Class DownloadProgressRunnable handles download rate and progress updates.
 */
final class DownloadProgressRunnable implements Runnable {
    /** The progress. */
    final int progress;

    /** The rate. */
    final double rate;

    /** The stats. */
    final ConnectionStats stats;

    /**
     * Instantiates a new download progress runnable.
     *
     * @param stats the stats
     * @param rate the Rate update
     * @param progress the Progress value
     */
    DownloadProgressRunnable(ConnectionStats stats, double rate, int progress) {
        this.stats = stats;
        this.rate = rate;
        this.progress = progress;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        ConnectionStats.currentEvent = "com.ipass.openmobile.DOWNLOAD_STATISTICS";
        stats.downloadRate = rate;

        // Progress only ever increases, because two tasks report on their own and an older or
        // lower percent must not move the bar back. The rate always takes the latest value.
        if (progress > stats.downloadProgress) {
            stats.downloadProgress = progress;
        }

        stats.listener.onNotify(ConnectionStats.currentEvent);
    }
}
