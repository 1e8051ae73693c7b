package com.ValvoZa.ZainPass.connectionquality;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.NumberParser;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Class ConnectionStats captures the performance metrics of Throughput Rate, Packet Loss, Latency, and Jitter throughout the complete Quality Test (Speed Test).
 * To run speedtest use {@link QualityTestManager#doUploadTest(URL, int, int)} and {@link QualityTestManager#doConnectionQualityTest(ConnectionProfile)}
 */
public final class ConnectionStats implements DownloadListener, LatencyListener, UploadListener, Comparable {
    /** The averageDownloadRate. */
    private double averageDownloadRate;

    /** The averageRttTime. */
    private float averageRttTime;

    /** The averageUploadRate. */
    private double averageUploadRate;

    /** The bestServer. */
    private URL bestServer;

    /** The currentEvent. */
    static String currentEvent;

    /** Tag for log output. */
    private static String TAG = "OM.ConnectionQualityStats";

    /** The downloadProgress. */
    int downloadProgress;

    /** The downloadRate. */
    double downloadRate;

    /** The downloadSuccessful. */
    private boolean downloadSuccessful;

    /** The latencyComplete. */
    boolean latencyComplete;

    /** The latencySuccessful. */
    private boolean latencySuccessful;

    /** The latencyUpdate. */
    float latencyUpdate;

    /** The listener. */
    ConnectionListener listener;

    /** The maxRttTime. */
    private float maxRttTime;

    /** The mainHandler. */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The minRttTime. */
    private float minRttTime;

    /** The packetLossPercentage. */
    private int packetLossPercentage;

    /** The packetsReceived. */
    private int packetsReceived;

    /** The packetsSent. */
    private int packetsSent;

    /** The pendingDownloadTests. */
    private int pendingDownloadTests = 0;

    /** The pendingLatencyTests. */
    private int pendingLatencyTests = 0;

    /** The pendingUploadTests. */
    private int pendingUploadTests = 0;

    /** The roundTripTimeMs. */
    private int roundTripTimeMs;

    /** The tasks. */
    private ArrayList tasks = new ArrayList();
    /** The totalDownloadTests. */
    private int totalDownloadTests = 0;

    /** The totalUploadTests. */
    private int totalUploadTests = 0;

    /** The uploadProgress. */
    int uploadProgress;

    /** The uploadRate. */
    double uploadRate;

    /** The uploadServer. */
    private URL uploadServer;

    /** The uploadSuccessful. */
    private boolean uploadSuccessful;

    /**
     * Instantiates a new connection quality stats.
     *
     * @param listener the listener
     */
    ConnectionStats(ConnectionListener listener) {
        downloadRate = 0.0D;
        uploadRate = 0.0D;
        latencyUpdate = 0.0F;
        downloadProgress = 0;
        uploadProgress = 0;
        averageDownloadRate = 0.0D;
        averageUploadRate = 0.0D;
        averageRttTime = 0.0F;
        this.listener = listener;
        this.tasks.clear();
        pendingLatencyTests = 0;
        pendingDownloadTests = 0;
        pendingUploadTests = 0;
    }

    /**
     * Start upload test.
     *
     * @param server the server
     * @param fileSize the file size
     * @param duration the duration
     */
    final void startUploadTest(URL server, int fileSize, long duration) {
        DebugLog.info(TAG, "testUpload");
        uploadSuccessful = false;
        uploadServer = server;

        currentEvent = "com.ipass.openmobile.UPLOAD_TEST_STARTED";
        listener.onNotify(currentEvent);

        // Two parallel upload tasks are started. totalUploadTests counts the tasks requested,
        // including any that failed to be created, so a null task leaves pendingUploadTests too
        // high for completion ever to fire.
        for (int i = 0; i < 2; i++) { // Default threads for upload test is 2
            pendingUploadTests++;

            // The duration parameter is a long but is passed on as given. The caller supplies
            // seconds.
            UploadTestTask uploadTask = (UploadTestTask)(new UploadTestTask(fileSize, duration, this)).executeOnExecutor((Object[]) new URL[] {server});
            if (uploadTask == null) {
                DebugLog.error(TAG, "upload task cannot be created");
            } else {
                tasks.add(uploadTask);
            }
        }

        totalUploadTests = pendingUploadTests;
    }

    /**
     * Start download test.
     *
     * @param server the server
     * @param timeout the timeout
     */
    final void startDownloadTest(URL server, long timeout) {
        DebugLog.info(TAG, "testDownload");
        downloadSuccessful = false;

        currentEvent = "com.ipass.openmobile.DOWNLOAD_TEST_STARTED";
        listener.onNotify(currentEvent);

        // Two parallel download tasks are started against the same URL, and their rates are
        // combined in onDownloadTestComplete.
        for (int i = 0; i < 2; i++) { // Default threads for download test is 2
            pendingDownloadTests++;

            DownloadTestTask downloadTask = (DownloadTestTask)(new DownloadTestTask(this, timeout)).executeOnExecutor((Object[]) new URL[] {server});
            if (downloadTask == null) {
                DebugLog.error(TAG, "download task cannot be created");
            } else {
                tasks.add(downloadTask);
            }
        }

        totalDownloadTests = pendingDownloadTests;
    }

    /**
     * Start latency test.
     *
     * @param servers the servers
     */
    final void startLatencyTest(ArrayList servers) {
        DebugLog.info(TAG, "testLatency");
        latencyComplete = false;
        latencySuccessful = false;

        // With no servers, completion is reported at once and no latency task is started.
        if (servers.isEmpty()) {
            DebugLog.info(TAG, "no urls configured");
            listener.onNotify("com.ipass.openmobile.LATENCY_TEST_COMPLETED");
            return;
        }

        currentEvent = "com.ipass.openmobile.LATENCY_TEST_STARTED";
        listener.onNotify(currentEvent);

        for (Iterator iterator = servers.iterator(); iterator.hasNext(); ) {
            URL url = (URL)iterator.next();
            pendingLatencyTests++;

            LatencyTestTask latencyTask = (LatencyTestTask)(new LatencyTestTask(this)).executeOnExecutor((Object[]) new URL[] {url});
            if (latencyTask == null) {
                DebugLog.error(TAG, "latency task cannot be created");

            } else {
                tasks.add(latencyTask);
            }
        }

    }

    /**
     * Cancel.
     */
    public final void cancel() {
        QualityTask task = null;

        for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
            task = (QualityTask)iterator.next();

            // Only running tasks are interrupted. Tasks that are still pending in the queue are
            // left as they are.
            if ((task != null) && (task.getStatus().equals(AsyncTask.Status.RUNNING))) {
                task.cancel(true);
            }
        }

    }

    /**
     * Compare to.
     *
     * @param other the other
     *
     * @return the int
     */
    public final int compareTo(ConnectionStats other) {
        int result = 0;

        // Stats are ordered by average round-trip time, lower first. Equal objects compare as 0.
        if (!this.equals(other)) {
            if (this.averageRttTime < other.averageRttTime) {
                result = -1;

            } else if (this.averageRttTime > other.averageRttTime) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Compare to.
     *
     * @param obj the obj
     *
     * @return the int
     */
    @Override
    public final int compareTo(Object obj) {
        return this.compareTo((ConnectionStats) obj);
    }

    /**
     * Gets the average download rate.
     *
     * @return the average download rate
     */
    public final double getAverageDownloadRate() {
        return averageDownloadRate;
    }

    /**
     * Gets the average round trip time.
     *
     * @return the average round trip time
     */
    public final float getAverageRttTime() {
        return averageRttTime;
    }

    /**
     * Gets the upload rate.
     *
     * @return the upload rate
     */
    public final double getAverageUploadRate() {
        return averageUploadRate;
    }

    /**
     * Gets the best server.
     *
     * @return the best server
     */
    public final URL getBestServer() {
        return bestServer;
    }

    /**
     * Gets the download progress.
     *
     * @return the download progress
     */
    public final int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Gets the download rate.
     *
     * @return the download rate
     */
    public final double getDownloadRate() {
        return downloadRate;
    }

    /**
     * Gets the latency update.
     *
     * @return the latency update
     */
    public final float getLatencyUpdate() {
        return latencyUpdate;
    }

    /**
     * Gets the max round trip time.
     *
     * @return the max round trip time
     */
    public final float getMaxRttTime() {
        return maxRttTime;
    }

    /**
     * Gets the packet loss percentage.
     *
     * @return the packet loss percentage
     */
    public final int getPacketLossPercentage() {
        return packetLossPercentage;
    }

    /**
     * Gets the upload progress.
     *
     * @return the upload progress
     */
    public final int getUploadProgress() {
        return uploadProgress;
    }

    /**
     * Gets the upload rate.
     *
     * @return the upload rate
     */
    public final double getUploadRate() {
        return uploadRate;
    }

    /**
     * Gets the upload server.
     *
     * @return the upload server
     */
    public final URL getUploadServer() {
        return uploadServer;
    }

    /**
     * Checks if is download test successful.
     *
     * @return true, if is download test successful
     */
    public final boolean isDownloadTestSuccessful() {
        return downloadSuccessful;
    }

    /**
     * Checks if is latency test successful.
     *
     * @return true, if is latency test successful
     */
    public final boolean isLatencyTestSuccessful() {
        return latencySuccessful;
    }

    /**
     * Checks if is upload test successful.
     *
     * @return true, if is upload test successful
     */
    public final boolean isUploadTestSuccessful() {
        return uploadSuccessful;
    }

    /**
     * On download progress.
     *
     * @param bytesPerSecond the bytes per second
     * @param percent the percent
     */
    @Override
    public final synchronized void onDownloadProgress(double bytesPerSecond, int percent) {
        // Worker threads post the update to the main thread so the fields read by the UI are
        // written on a single thread.
        mainHandler.post((Runnable)new DownloadProgressRunnable(this, bytesPerSecond, percent));
    }

    /**
     * On download test complete.
     *
     * @param bytesPerSecond the bytes per second
     * @param status the status
     */
    @Override
    public final void onDownloadTestComplete(double bytesPerSecond, boolean status) {
        currentEvent = "com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED";
        pendingDownloadTests--;

        // A failed task is removed from the total so the average is taken only over successful
        // tasks. Completion is reported only when the last pending task ends.
        if (!status) {  // Error during download test
            totalDownloadTests--;

            if (pendingDownloadTests == 0) {
                listener.onNotify(currentEvent);
            } else {
                DebugLog.error(TAG, "Failed to download");
            }

        } else {
            // completed is the number of finished successful tasks. For example, with 2 tasks that
            // succeed at 100 and 300: the first gives (0+100)/1 = 100, and the second gives
            // (100+300)/2 = 200.
            int completed = totalDownloadTests - pendingDownloadTests;
            averageDownloadRate += bytesPerSecond;
            averageDownloadRate /= completed;

            if (pendingDownloadTests == 0) {  // Download test completed
                downloadSuccessful = true;
                listener.onNotify(currentEvent);
            }

        }
    }

    /**
     * On latency progress.
     *
     * @param rttTime the RTT Time value
     */
    @Override
    public final void onLatencyProgress(float rttTime) {
        mainHandler.post((Runnable)new LatencyProgressRunnable(this, rttTime));
    }

    /**
     * On latency test complete.
     *
     * @param server the server
     * @param ping the ping
     * @param status the status
     */
    @Override
    public final void onLatencyTestComplete(URL server, String ping, boolean status) {
        currentEvent = "com.ipass.openmobile.LATENCY_TEST_COMPLETED";
        pendingLatencyTests--;

        // The first successful ping wins. Later completions only lower the pending count, and a
        // failure after a success never reports anything.
        if (!latencyComplete) {
            if (!status) {  // Error during one of the ping latency test
                if (pendingLatencyTests == 0) {
                    listener.onNotify(currentEvent);
                } else {
                    DebugLog.error(TAG, "Latency test failed");
                }

            } else {
                latencyComplete = true;
                latencySuccessful = true;
                bestServer = server;

                // The ping output has to match the expected layout. Line 0 holds the
                // comma-separated packet counts, loss and time, and line 1 holds min/avg/max after
                // a fixed 23-character prefix with a 2-character suffix. Any other layout throws
                // here.
                String[] parts = ping.split("\n");
                String[] stats = parts[0].split(", ");
                String rtt = parts[1].substring(23, parts[1].length() - 2);
                String[] rttStats = rtt.split("/");

                String[] ss = stats[0].split(" ");
                packetsSent = NumberParser.getInteger(ss[0]);

                String[] pl = stats[1].split(" ");
                packetsReceived = NumberParser.getInteger(pl[0]);

                String[] ls = stats[2].split(" ");
                String loss = ls[0].replace("%", "");
                packetLossPercentage = NumberParser.getInteger(loss);

                String[] tt = stats[3].split(" ");
                String time = tt[1].replace("ms", "");
                roundTripTimeMs = NumberParser.getInteger(time);

                minRttTime = NumberParser.getFloat(rttStats[0]);
                averageRttTime = NumberParser.getFloat(rttStats[1]);
                maxRttTime = NumberParser.getFloat(rttStats[2]);

                listener.onNotify(currentEvent);
            }
        }
    }

    /**
     * On upload progress.
     *
     * @param bytesPerSecond the bytes per second
     * @param percent the percent
     */
    @Override
    public final synchronized void onUploadProgress(double bytesPerSecond, int percent) {
        mainHandler.post((Runnable)new UploadProgressRunnable(this, bytesPerSecond, percent));
    }

    /**
     * On upload test complete.
     *
     * @param bytesPerSecond the bytes per second
     * @param status the status
     */
    @Override
    public final void onUploadTestComplete(double bytesPerSecond, boolean status) {
        currentEvent = "com.ipass.openmobile.UPLOAD_TEST_COMPLETED";
        pendingUploadTests--;

        if (!status)  {
            totalUploadTests--;

            if (pendingUploadTests == 0) {
                listener.onNotify(currentEvent);
            } else {
                DebugLog.error(TAG, "Failed to upload");
            }

        } else {
            // Like download, this is a running average over the successful tasks.
            int completed = totalUploadTests - pendingUploadTests;
            averageUploadRate += (bytesPerSecond);
            averageUploadRate /= completed;

            if (pendingUploadTests == 0) {
                uploadSuccessful = true;
                listener.onNotify(currentEvent);
            }
        }
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
        public final String toString() {
        String server = "";
        String statistics = "";

        try {
            if (bestServer != null) {
                // Parsing failures are not possible here. The try only guards string building, and
                // an empty string is returned on error.
                server = StringUtils.null2Empty(bestServer.getHost());
            }

            statistics = new StringBuilder("--- ").append(server).append(" statistics --- ")
                .append(Integer.toString(packetsSent)).append(" packets transmitted, ")
                .append(Integer.toString(packetsReceived)).append(" packets received, ")
                .append(Integer.toString(packetLossPercentage)).append("% packet loss, time ")
                .append(Integer.toString(roundTripTimeMs)).append("ms round-trip Time(RTT): min/avg/max ")
                .append(Float.toString(minRttTime)).append("/")
                .append(Float.toString(averageRttTime)).append("/")
                .append(Float.toString(maxRttTime)).append(" download/upload rate: ")
                .append(Double.toString(averageDownloadRate)).append("/")
                .append(Double.toString(averageUploadRate)).toString();

        } catch (Exception ex) {
            DebugLog.error(TAG, "Exception: ", ex.getMessage());
        }

        return statistics;
    }
}
