package com.ValvoZa.ZainPass.connectionquality;

/**
 * The listener interface for receiving download test progress and completion events.
 */
interface DownloadListener {
    /**
     * On download progress.
     *
     * @param bytesPerSecond the bytes per second
     * @param percent the percent
     */
    void onDownloadProgress(double bytesPerSecond, int percent);

    /**
     * On download test complete.
     *
     * @param bytesPerSecond the bytes per second
     * @param success the success
     */
    void onDownloadTestComplete(double bytesPerSecond, boolean success);
}
