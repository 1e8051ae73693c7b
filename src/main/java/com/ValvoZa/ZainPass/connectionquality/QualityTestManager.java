/*
 * Runs a connection quality test as a singleton and scores its results. doConnectionQualityTest
 * creates a fresh ConnectionStats with this manager as its listener and starts latency tests
 * against the profile's download servers. Completion events come back through onNotify, which
 * chains the stages: a successful latency test starts a download from the best server, a
 * successful download schedules the upload one second later on the main handler, and upload
 * completion schedules the final events. Stage completions are recorded in completedActions as
 * well as broadcast with the shared static stats, while other events are only broadcast.
 * getQualityString and hasQuality then compare the collected averages against the profile's
 * thresholds.
 */
package com.ValvoZa.ZainPass.connectionquality;

import android.os.Handler;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.StatsEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationRequirement;
import com.ValvoZa.ZainPass.config.ApplicationType;
import com.ValvoZa.ZainPass.config.ConnectionProfile;
import com.ValvoZa.ZainPass.config.ParameterType;
import com.ValvoZa.ZainPass.config.QualityProfile;
import com.ValvoZa.ZainPass.config.QualityRange;
import com.ValvoZa.ZainPass.config.RateUnit;
import com.ValvoZa.ZainPass.config.ScoreThreshold;
import com.ValvoZa.ZainPass.config.TestParams;
import com.ValvoZa.ZainPass.sqm.ConnectionQualityHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The Class QualityTestManager is a singleton to create managed SQM Tests.
 */
public final class QualityTestManager implements ConnectionListener {
    /** Tag for log output. */
    private static String TAG = "OM.ConnectionQualityEvaluate";

    /** The bestServer. */
    URL bestServer;

    /** The completed actions. */
    private ArrayList completedActions = new ArrayList();

    /** The params. */
    ConnectionProfile params;

    /** The profile. */
    QualityProfile profile;

    /** The stats. */
    private static ConnectionStats stats;

    /** The instance. */
    private static QualityTestManager instance;

    /**
     * Instantiates a new quality test manager.
     */
    private QualityTestManager() {
    }

    /**
     * Score parameter.
     *
     * @param param the param
     * @param value the value
     *
     * @return the float
     */
    private float scoreParameter(ParameterType param, double value) {
        // Stays zero when the value meets no threshold in the grade list.
        int score = 0;
        // params must already be set by doConnectionQualityTest, or this dereference fails.
        float weight = params.getParameter(param).getWeight();
        ArrayList list = params.getParameter(param).getGradeList();
        if ((param == ParameterType.DOWNLOAD) || (param == ParameterType.UPLOAD)) {
            // Download and upload grade lists are sorted in place into the reverse of
            // ScoreThreshold's natural order, so the loop's first match decides the score; latency
            // and packet loss lists are scanned in the order getGradeList returns them.
            Collections.sort(list, Collections.reverseOrder());
        }

        for (int i = 0; i < list.size(); i++) {
            ScoreThreshold range = (ScoreThreshold) list.get(i);
            RateUnit unit = range.getUnit();
            float rate = range.getMinThreshold();
            if (unit == RateUnit.MEGABITSPERSEC) {
                // Megabit thresholds become bytes per second, the unit of the measured averages: 1
                // Mbit/s is 128 * 1024 = 131072 bytes/s, so a threshold of 2 becomes 262144.
                rate = rate * 128 * 1024;
            }

            // The test is value >= threshold for every parameter, including latency and packet
            // loss, and only the first matching entry counts.
            if (value >= rate) {
                score = range.getMinScore();
                break;
            }
        }

        DebugLog.info(TAG, param.toString(), "Score:", Long.toString(score));
        // getQualityString divides the sum of these weighted scores by the sum of the weights,
        // which gives a weighted average.
        float weightedScore = score * weight;
        DebugLog.debug(TAG, param.toString(), "weight score: ", Float.toString(weightedScore));
        return weightedScore;
    }

    /**
     * Record action.
     *
     * @param action the action
     */
    final void recordAction(String action) {
        // Listeners are notified before the action is appended, so they see completedActions
        // without it.
        broadcast(action);
        completedActions.add(action);
    }

    /**
     * Broadcast.
     *
     * @param action the action
     */
    private static void broadcast(String action) {
        // Each event carries the current static stats, which is null if no test has been started
        // yet.
        EventManager.getInstance().dispatchEvent(new StatsEvent(action, stats), 8);
    }

    /**
     * Gets the single instance of QualityTestManager.
     *
     * @return single instance of QualityTestManager
     */
    public static QualityTestManager getInstance() {
        if (instance == null) {
            instance = new QualityTestManager();
            // Its return value is not kept; the call only runs on first creation of the manager.
            ConnectionQualityHelper.getInstance();
        }

        return instance;
    }

    /**
     * Cancel.
     */
    public final void cancel() {
        // If no test has been started yet, there is nothing to cancel and only the event is sent.
        if (stats != null) {
            // Only tasks that are still RUNNING are cancelled.
            stats.cancel();
        }
        broadcast("com.ipass.openmobile.CONNECTION_TEST_CANCELED");
    }

    /**
     * Do connection quality test.
     *
     * @param connectionProfile the connection profile
     */
    public final void doConnectionQualityTest(ConnectionProfile connectionProfile) {
        params = connectionProfile;
        profile = params.getQualityProfile();
        // Replacing the static stats makes getConnectionQualityStatistics and every later
        // broadcast refer to this run.
        stats = new ConnectionStats(this);
        if (completedActions != null) {
            // Actions recorded by the previous run are dropped.
            completedActions.clear();
        }
        ArrayList downloadServers = connectionProfile.getDownloadServerList();
        // Only the latency stage starts here; download and upload are started from onNotify as
        // each stage completes.
        stats.startLatencyTest(downloadServers);
    }

    /**
     * Do upload test.
     *
     * @param uploadServer the upload server
     * @param uplodSize the uplod size
     * @param uploadDuration the upload duration
     */
    public final void doUploadTest(URL uploadServer, int uplodSize, int uploadDuration) {
        // stats must already have been created by doConnectionQualityTest.
        stats.startUploadTest(uploadServer, uplodSize, uploadDuration);
    }

    /**
     * Gets the connection quality statistics.
     *
     * @return the connection quality statistics
     */
    public final ConnectionStats getConnectionQualityStatistics() {
        return stats;
    }

    /**
     * Gets the last completed actions.
     *
     * @return the last completed actions
     */
    public final ArrayList getLastCompletedActions() {
        return completedActions;
    }

    /**
     * Gets the quality string.
     *
     * @return the quality string
     */
    public final String getQualityString() {
        // If stats is null the score stays 0, which normally selects the lowest range.
        int score = 0;
        if (stats == null) {
            DebugLog.error(TAG, "stats instance is null");

        } else {
            double download = stats.getAverageDownloadRate();
            double upload = stats.getAverageUploadRate();
            float latency = stats.getAverageRttTime();
            int packetLoss = stats.getPacketLossPercentage();

            // Example: weighted scores 8, 3, 5 and 5 with weights 2, 1, 1 and 1 give 21 / 5 = 4.2,
            // and the int cast truncates this to 4.
            score = (int)((scoreParameter(ParameterType.DOWNLOAD, download)
                           + scoreParameter(ParameterType.UPLOAD, upload)
                           + scoreParameter(ParameterType.LATENCY, latency)
                           + scoreParameter(ParameterType.PACKETLOSS, packetLoss))
                          / (getWeight(ParameterType.DOWNLOAD)      + getWeight(ParameterType.LATENCY)
                             + getWeight(ParameterType.UPLOAD)      + getWeight(ParameterType.PACKETLOSS)));
        }

        ArrayList connectionQualityRange = profile.getRangeList();
        // After the descending sort, the last element is the default result; the range list must
        // not be empty.
        Collections.sort(connectionQualityRange, Collections.reverseOrder());
        String rangeValue = ((QualityRange)connectionQualityRange.get(connectionQualityRange.size() - 1)).getRangeValue();

        for (int i = 0; i < connectionQualityRange.size(); i++) {
            int minScore = ((QualityRange)connectionQualityRange.get(i)).getMinimumScore();

            // Picks the first range, from highest to lowest, whose minimum score is reached.
            if (score >= minScore) {
                rangeValue = ((QualityRange)connectionQualityRange.get(i)).getRangeValue();
                break;
            }
        }

        DebugLog.info(TAG, "connection quality:", rangeValue);
        return rangeValue;
    }

    /**
     * Gets the weight.
     *
     * @param param the param
     *
     * @return the weight
     */
    public final float getWeight(ParameterType param) {
        return params.getParameter(param).getWeight();
    }

    /**
     * Checks for quality.
     *
     * @param appType the app type
     *
     * @return true, if successful
     */
    public final boolean hasQuality(ApplicationType appType) {
        final ArrayList applicationRequirementList = profile.getApplicationList();
        // Latency requirements are checked against the maximum RTT, not the average, truncated to
        // an int.
        int latency = (int) stats.getMaxRttTime();
        int loss = stats.getPacketLossPercentage();
        double download = stats.getAverageDownloadRate();
        double upload = stats.getAverageUploadRate();

        // Requirements for other application types are skipped, so with no matching entry the
        // result is true.
        boolean qualityPass = true;
        for (int i = 0; i < applicationRequirementList.size(); i++) {
            ApplicationRequirement requirement = (ApplicationRequirement) applicationRequirementList.get(i);

            if (requirement.getAppType() == appType) {
                   int appLatency = requirement.getMaxLatency();
                   long appDownload = requirement.getMinDownloadBytesPerSecond();
                   long appUpload = requirement.getMinUploadBytesPerSecond();
                   int appLoss = requirement.getPacketLossPercent();

                // Limits equal to NOT_SET are skipped; once qualityPass turns false, every later
                // check keeps it false.
                if (appDownload != ApplicationRequirement.NOT_SET) {
                    if (qualityPass && (appDownload <= download)) {
                        qualityPass = true;
                    } else {
                        qualityPass = false;
                    }
                }

                if (appUpload != ApplicationRequirement.NOT_SET) {
                    if (qualityPass && (appUpload <= upload)) {
                        qualityPass = true;
                    } else {
                        qualityPass = false;
                    }
                }

                if (appLatency != ApplicationRequirement.NOT_SET) {
                    // Latency and packet loss are upper limits, while download and upload are
                    // lower limits.
                    if (qualityPass && (appLatency >= latency)) {
                        qualityPass = true;
                    } else {
                        qualityPass = false;
                    }
                }

                if (appLoss != ApplicationRequirement.NOT_SET) {
                    if (qualityPass && (appLoss >= loss)) {
                        qualityPass = true;
                    } else {
                        qualityPass = false;
                    }
                }
            }
        }

        return qualityPass;
    }

    /**
     * On notify.
     *
     * @param action the action
     */
    @Override
        public final void onNotify(String action) {
        // This event also arrives when there are no servers; latency success is then false, so no
        // download starts and the chain stops.
        if (action.equals("com.ipass.openmobile.LATENCY_TEST_COMPLETED")) {
            this.recordAction(action);
            if (stats.isLatencyTestSuccessful()) {
                this.bestServer = stats.getBestServer();

                if (bestServer != null) {  // Trigger download test once we have a reachable server
                    TestParams test = profile.getManualTestParams();
                    String resource = test.getDownloadResource();
                    long duration = test.getDownloadTimeout();
                    URL downloadUrl = null;

                    // The download URL is the best server's string, then "/", then the configured
                    // resource.
                    String downloadUrlStr = new StringBuilder(bestServer.toString()).append("/").append(resource).toString();

                    try {
                        downloadUrl = new URL(downloadUrlStr);
                        // The timeout is divided by 1000 and truncated, so 30000 becomes 30 and
                        // 999 becomes 0.
                        int downloadDuration = (int)(duration / 1000);
                        stats.startDownloadTest(downloadUrl, downloadDuration);

                    } catch (MalformedURLException ex) {
                        DebugLog.info(TAG, "MalformedURLException: ", ex.getMessage());
                        // This completion is broadcast but not recorded, and no upload test
                        // follows it.
                        broadcast("com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED");
                    }

                } else {
                    broadcast("com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED");
                }
            }

        } else if (action.equals("com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED")) {
            this.recordAction(action);
            // A failed download ends the chain here, so no upload test runs.
            if (stats.isDownloadTestSuccessful()) {
                Handler mainHandler = App.getMainHandler();

                if (mainHandler != null) {
                    // The upload starts one second later through UploadTestRunnable; if there is
                    // no main handler, it never starts.
                    mainHandler.postDelayed((Runnable)(new UploadTestRunnable(this)), 1000);
                }
            }
        } else if (action.equals("com.ipass.openmobile.UPLOAD_TEST_COMPLETED")) {
            // The upload completion is recorded later by UploadCompleteRunnable, together with the
            // overall completion event, whether or not the upload succeeded.
            Handler mainHandler = App.getMainHandler();

            if (mainHandler != null) {
                mainHandler.postDelayed(new UploadCompleteRunnable(this), 1000);
            }

            DebugLog.info(TAG, "Quality Statistics: ", stats.toString());
        } else {
            // Start, statistics and latency update events are broadcast only and never added to
            // completedActions.
            broadcast(action);
        }
    }
}
