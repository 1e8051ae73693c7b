package com.ValvoZa.ZainPass.connectionquality;

/**
 * The Class LatencyProgressRunnable handles Latency / Ping updates.
 */
final class LatencyProgressRunnable implements Runnable {
    /** The stats. */
    final ConnectionStats stats;

    /** The value. */
    final float value;

    /**
     * Instantiates a new latency progress runnable.
     *
     * @param stats the stats
     * @param value the value
     */
    LatencyProgressRunnable(ConnectionStats stats, float value) {
        this.stats = stats;
        this.value = value;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        // Updates that arrive after the first successful ping are ignored, so a late value cannot
        // overwrite the result.
        if (!stats.latencyComplete) {
            ConnectionStats.currentEvent = "com.ipass.openmobile.LATENCY_UPDATE";
            stats.latencyUpdate = value;
            stats.listener.onNotify(ConnectionStats.currentEvent);
        }
    }
}
