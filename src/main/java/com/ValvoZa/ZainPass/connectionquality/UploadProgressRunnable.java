package com.ValvoZa.ZainPass.connectionquality;

/**
 * The Class UploadProgressRunnable handles upload rate and progress updates.
 */
final class UploadProgressRunnable implements Runnable {
    /** The progress. */
    final int progress;

    /** The rate. */
    final double rate;

    /** The stats. */
    final ConnectionStats stats;

    /**
     * Instantiates a new upload progress runnable.
     *
     * @param stats the stats
     * @param rate the Rate update
     * @param percent the Progress value
     */
    UploadProgressRunnable(ConnectionStats stats, double rate, int percent) {
        this.stats = stats;
        this.rate = rate;
        this.progress = percent;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        ConnectionStats.currentEvent = "com.ipass.openmobile.UPLOAD_STATISTICS";
        stats.uploadRate = rate;

        // The upload percent is monotonic, as with download, while the rate follows whichever task
        // reported last.
        if (progress > stats.uploadProgress) {
            stats.uploadProgress = progress;
        }

        stats.listener.onNotify(ConnectionStats.currentEvent);
    }
}
