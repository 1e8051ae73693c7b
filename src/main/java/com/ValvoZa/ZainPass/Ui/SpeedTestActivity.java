/*
 * Runs the speed test screen. It starts a connection quality run through QualityTestManager, then
 * updates the latency, packet loss, download and upload readings, a rate gauge, a progress area
 * and a dial as results come in. handleStatsEvent handles each event as an action string plus a
 * ConnectionStats snapshot. The event listener is attached in onResume and detached in onPause,
 * and during a run onResume replays the manager's last completed actions to catch up. The flags
 * testRunning, downloadStarted and uploadStarted are shared by these paths, so each phase's
 * one-time screen setup runs once per run. Two ViewSwitchers hold the current gauge and progress
 * views, and each show method flips one only when the wanted view is next, so repeated calls
 * change nothing.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.StatsEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.Roboto.RobotoTypefaces;
import com.ValvoZa.ZainPass.Ui.View.GaugeView;
import com.ValvoZa.ZainPass.Ui.View.ProgressBarEx;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.ConnectionProfile;
import com.ValvoZa.ZainPass.config.ApplicationType;
import com.ValvoZa.ZainPass.connectionquality.ConnectionStats;
import com.ValvoZa.ZainPass.connectionquality.ConvertedRate;
import com.ValvoZa.ZainPass.connectionquality.QualityTestManager;
import com.ValvoZa.ZainPass.connectionquality.RateUtils;

import java.util.ArrayList;

public class SpeedTestActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {
    static String TAG = "OM.SpeedTestActivity";
    /**
     * Static, so it is shared by every instance; onPause detaches whichever listener the most
     * recent onResume attached.
     */
    private static com.ValvoZa.ZainPass.EventMgr.EventListener eventListener;
    /**
     * Unit labels written under the metric values; displayRate picks Mbps or Kbps, and
     * onLatencyTestComplete uses ms.
     */
    private final String mbpsUnit;
    private final String msUnit;
    private final String kbpsUnit;
    ImageView latencyIcon;

    ProgressBarEx progressBar;
    ConnectionStats connectionStats;
    TextView qualityValue;
    TextView qualityText;
    GaugeView gaugeView;
    ImageView uploadIcon;
    /**
     * Angle of the best supported quality from showQualityResults, or 0 if none; a restart turns
     * the dial from dialAngle + 30, the end angle turn used for it.
     */
    int dialAngle;
    TextView downloadText;
    TextView uploadText;
    Button speedTestButton;
    TextView latencyText;
    ImageView downloadIcon;
    QualityTestManager qualityManager = QualityTestManager.getInstance();
    /**
     * Set by startConnectionTest and cleared when the run completes; it decides whether the button
     * cancels or restarts, whether interim latency is shown and whether onResume replays missed
     * results.
     */
    boolean testRunning = false;
    /**
     * Guards the one-time setup of the download phase; this flag and uploadStarted are reset to
     * false at the start of each run.
     */
    private boolean downloadStarted;
    private boolean uploadStarted;
    private TextView statusText;
    private TextView packetLossText;
    private FrameLayout connectionQualityLayout;
    private FrameLayout latencyProgressLayout;
    private ViewSwitcher progressSwitcher;
    private ViewSwitcher gaugeSwitcher;
    private LinearLayout noConnectionLayout;
    private LinearLayout speedTestLayout;
    private TextView noConnectionText;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity; used only for the delayed completion step.
     */
    private Handler handler;

    public SpeedTestActivity() {
        this.mbpsUnit = "Mbps";
        this.kbpsUnit = "Kbps";
        this.msUnit = "ms";
        this.handler = new Handler();
    }

    /**
     * Ends a run on screen: clears testRunning, shows the completed status, unfocuses the gauge,
     * brings back the connection quality layout and, after 3000 ms, runs a SpeedTestQualityUpdater
     * on the handler.
     */
    final void launchCertificateActivity() {
        DebugLog.info(TAG, "onTasksComplete");
        testRunning = false;
        statusText.setText(R.string.speedtest_completed_status);
        gaugeView.setFocus(false);
        // reset the gauge view back to connection quality view
        if (gaugeSwitcher != null) {
            View view = gaugeSwitcher.getNextView();
            // Flip only when the quality layout is next, that is, not already showing; an
            // unconditional showNext would toggle back to the gauge.
            if (view == connectionQualityLayout) {
                gaugeSwitcher.showNext();
            }
        }
        // Continue after 3 seconds
        SpeedTestQualityUpdater qualityUpdater = new SpeedTestQualityUpdater(this);
        handler.postDelayed(qualityUpdater, 3000);
    }

    private void updateProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    private static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first reading of a run switches to the progress bar, focuses the gauge, hides the
     * download icon and sets the download status, then sets downloadStarted so later readings skip
     * that setup.
     */
    private void updateDownloadRate(TextView view, double rate, boolean isFinalValue) {
        if (!downloadStarted) {
            showProgressView();
            gaugeView.setFocus(true);
            if (downloadIcon != null && downloadIcon.isShown()) {
                hideView(downloadIcon);
            }
            setStatusText(R.string.speedtest_download_test_status);
            downloadStarted = true;
        }
        // Final averages leave the bar at its last interim value.
        if (!isFinalValue) {
            // Update progress bar only if in progress
            int value = connectionStats.getDownloadProgress();
            updateProgress(value);
        }
        // Update metric text
        displayRate(view, rate, isFinalValue);
    }

    static void applyTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /**
     * Writes the value and unit on two lines and scales only the value characters to 1.8x; for
     * example value 12.5 and unit ms give 12.5 and ms on two lines, with the span over characters
     * 0 to 4.
     */
    private static void setMetricText(TextView textView, String value, String unit) {
        StringBuilder s = new StringBuilder(value);
        s.append("\n" + unit);
        textView.setText(s);
        Spannable span = new SpannableString(textView.getText());
        span.setSpan(new RelativeSizeSpan(1.8f), 0, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(span);
    }

    final void setMetricColor(TextView view, boolean enable) {
        // The color is read before the null check; a null view makes this a no-op.
        int color = getResources().getColor(R.color.quality_color_text_disabled);
        if (view != null) {
            if (enable) {
                color = getResources().getColor(R.color.quality_color_text_active);
            }
            view.setTextColor(color);
        }
    }

    // Updates the screen for a connection quality event
    static void handleStatsEvent(SpeedTestActivity activity, String action, ConnectionStats stats) {
        // Every event replaces the stored snapshot, so later reads such as getDownloadProgress use
        // the newest one.
        activity.connectionStats = stats;
        if (action.equals("com.ipass.openmobile.LATENCY_UPDATE")) {
            // Interim latency is shown only while a run is active, so updates that arrive outside
            // a run are dropped.
            if (activity.testRunning) {
                hideView(activity.latencyIcon);
                float latency = activity.connectionStats.getLatencyUpdate();
                setMetricText(activity.latencyText, StringUtils.getDecimalString(latency), "ms");
            }
        } else if (action.equals("com.ipass.openmobile.LATENCY_TEST_COMPLETED")) {
            // A failed latency or download test swaps the whole screen for the no connection
            // layout.
            if (stats.isLatencyTestSuccessful()) {
                DebugLog.info(TAG, "received latency test complete");
                activity.onLatencyTestComplete();
            } else {
                activity.showNoConnection();
            }
        } else if (action.equals("com.ipass.openmobile.DOWNLOAD_TEST_STARTED")) {
            hideView(activity.downloadIcon);
            activity.setStatusText(R.string.speedtest_download_test_status);
            activity.showProgressView();
            // Resets the needle and the progress bar to zero for the new phase.
            activity.gaugeView.setTargetDataRate(0.0);
            activity.updateProgress(0);
            activity.gaugeView.setFocus(true);
        } else if (action.equals("com.ipass.openmobile.DOWNLOAD_STATISTICS")) {
            double downloadRate = activity.connectionStats.getDownloadRate();
            activity.updateDownloadRate(activity.downloadText, downloadRate, false);
        } else if (action.equals("com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED")) {
            if (stats.isDownloadTestSuccessful()) {
                DebugLog.info(TAG, "received download test complete");
                double averageDownloadRate = activity.connectionStats.getAverageDownloadRate();
                activity.updateDownloadRate(activity.downloadText, averageDownloadRate, true);
            } else {
                activity.showNoConnection();
            }
        } else if (action.equals("com.ipass.openmobile.UPLOAD_TEST_STARTED")) {
            hideView(activity.uploadIcon);
            activity.setStatusText(R.string.speedtest_upload_test_status);
            activity.showProgressView();
            activity.gaugeView.setTargetDataRate(0.0);
            activity.updateProgress(0);
        } else if (action.equals("com.ipass.openmobile.UPLOAD_STATISTICS")) {
            double uploadRate = activity.connectionStats.getUploadRate();
            activity.updateUploadRate(activity.uploadText, uploadRate, false);
        } else if (action.equals("com.ipass.openmobile.UPLOAD_TEST_COMPLETED")) {
            // The progress bar is hidden whether or not the upload succeeded.
            hideView(activity.progressBar);
            if (stats.isUploadTestSuccessful()) {
                DebugLog.info(TAG, "received upload test complete");
                double averageUploadRate = activity.connectionStats.getAverageUploadRate();
                activity.updateUploadRate(activity.uploadText, averageUploadRate, true);
            } else {
                // Upload test failed
                activity.startUploadPhase();
                activity.uploadText.setText("\n\n---");
            }
        } else if (action.equals("com.ipass.openmobile.CONNECTION_TEST_COMPLETE")) {
            DebugLog.info(TAG, "received quality test complete");
            activity.launchCertificateActivity();
            activity.testRunning = false;
        }
    }

    // Highlights the supported qualities and turns the dial to the best one;
    // returns true only if all qualities are supported
    static boolean showQualityResults(SpeedTestActivity activity) {
        // Qualities are checked from video to email. The first supported one sets the angle (video
        // 140, voice 100, web 20, email 320), and any unsupported one clears allQualities; for
        // example, voice and email alone give angle 100 and false.
        activity.dialAngle = 0;
        boolean allQualities;
        boolean angleSet;
        if (activity.qualityManager.hasQuality(ApplicationType.VIDEO)) {
            activity.findViewById(R.id.image_video).setSelected(true);
            activity.setMetricColor((TextView) activity.findViewById(R.id.text_video), true);
            activity.dialAngle = 140;
            allQualities = true;
            angleSet = true;
        } else {
            allQualities = false;
            angleSet = false;
        }
        if (activity.qualityManager.hasQuality(ApplicationType.VOICE)) {
            activity.findViewById(R.id.image_voice).setSelected(true);
            activity.setMetricColor((TextView) activity.findViewById(R.id.text_voice), true);
            if (!angleSet) {
                activity.dialAngle = 100;
                angleSet = true;
            }
        } else {
            allQualities = false;
        }
        if (activity.qualityManager.hasQuality(ApplicationType.WEBBROWSING)) {
            activity.findViewById(R.id.image_web).setSelected(true);
            activity.setMetricColor((TextView) activity.findViewById(R.id.text_web), true);
            if (!angleSet) {
                activity.dialAngle = 20;
                angleSet = true;
            }
        } else {
            allQualities = false;
        }
        if (activity.qualityManager.hasQuality(ApplicationType.EMAIL)) {
            activity.findViewById(R.id.image_email).setSelected(true);
            activity.setMetricColor((TextView) activity.findViewById(R.id.text_email), true);
            // Email is checked last, so angleSet is not needed afterwards.
            if (!angleSet) {
                activity.dialAngle = 320;
            }
        } else {
            allQualities = false;
        }
        // With no quality supported the angle stays 0 and the dial is not turned; otherwise, for
        // example, 100 turns the hand from 0 to 130.
        if (activity.dialAngle != 0) {
            activity.turn(0, activity.dialAngle);
        }
        return allQualities;
    }

    /**
     * A true flag gives the active metrics color and false the default one; either way the view is
     * enabled.
     */
    private void setMetricActive(TextView txtView, boolean frozen) {
        if (frozen) {
            txtView.setTextColor(getResources().getColor(R.color.spt_text_metrics_active));
        } else {
            txtView.setTextColor(getResources().getColor(R.color.spt_color_text_metrics));
        }
        txtView.setEnabled(true);
    }

    /**
     * Brings the latency progress layout to the front of progressSwitcher. Its left image then
     * slides 540 px right and its right image 540 px left over 3000 ms, repeating without end
     * until onLatencyTestComplete clears them.
     */
    private void startSlideAnimation() {
        if (progressSwitcher != null) {
            View view = progressSwitcher.getNextView();
            if (view == latencyProgressLayout) {
                progressSwitcher.showNext();
            }
        }
        View view = progressSwitcher.getCurrentView();
        if (view == latencyProgressLayout) {
            ImageView leftview = (ImageView) progressSwitcher.findViewById(R.id.image_left_slide_progress);
            ImageView rightview = (ImageView) progressSwitcher.findViewById(R.id.image_right_slide_progress);
            TranslateAnimation slideLleft = new TranslateAnimation(0, 540, 0, 0);
            slideLleft.setDuration(3000);
            slideLleft.setRepeatCount(Animation.INFINITE);
            slideLleft.setFillAfter(true);
            leftview.startAnimation(slideLleft);
            TranslateAnimation sildeRight = new TranslateAnimation(0, -540, 0, 0);
            sildeRight.setDuration(3000);
            sildeRight.setRepeatCount(Animation.INFINITE);
            sildeRight.setFillAfter(true);
            rightview.startAnimation(sildeRight);
        }
    }

    private void setStatusText(int strID) {
        if (statusText != null) {
            statusText.setText(strID);
        }
    }

    final void updateUploadRate(TextView view, double rate, boolean isFinalValue) {
        // Start the upload phase
        startUploadPhase();
        if (!isFinalValue) {
            // Update progress bar only if in progress
            int value = connectionStats.getUploadProgress();
            updateProgress(value);
        }
        // Update metric text
        displayRate(view, rate, isFinalValue);
    }

    /**
     * Makes the progress bar the current view of progressSwitcher, if it is not already.
     */
    final void showProgressView() {
        if (progressSwitcher != null) {
            View view = progressSwitcher.getNextView();
            if (view == progressBar) {
                progressSwitcher.showNext();
            }
        }
    }

    /**
     * Converts the raw rate with RateUtils and drives the gauge with its kilobits value. It labels
     * in Mbps once the megabits value reaches 1.0 and in Kbps otherwise; for example 0.75 Mbps is
     * shown as Kbps, while 1.0 Mbps is shown as Mbps.
     */
    private void displayRate(TextView view, double rate, boolean frozen) {
        double rateValue;
        ConvertedRate cr = RateUtils.convert(rate);
        gaugeView.setTargetDataRate(cr.kilobitsPerSecond);
        final SpeedTestState state = new SpeedTestState(this, cr);
        if (state.result.megabitsPerSecond >= 1.0) {
            state.label = mbpsUnit;
            rateValue = state.result.megabitsPerSecond;
        } else {
            state.label = kbpsUnit;
            rateValue = state.result.kilobitsPerSecond;
        }
        String strRate = StringUtils.getDecimalString(rateValue);
        setMetricText(view, strRate, state.label);
        // Rebuilds the same text with a 1.6x span, replacing what setMetricText set, so rates end
        // at 1.6x while the latency and loss metrics stay at 1.8x.
        StringBuilder s = new StringBuilder(strRate);
        s.append("\n" + state.label);
        view.setText(s);
        Spannable span = new SpannableString(view.getText());
        span.setSpan(new RelativeSizeSpan(1.6f), 0, strRate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(span);
        // The final flag picks the active color, so finished averages stand out from interim
        // readings.
        setMetricActive(view, frozen);
    }

    /**
     * Makes the rate gauge the current view of gaugeSwitcher, if it is not already.
     */
    private void showGaugeView() {
        if (gaugeSwitcher != null) {
            View view = gaugeSwitcher.getNextView();
            if (view == gaugeView) {
                gaugeSwitcher.showNext();
            }
        }
    }

    /**
     * Stops the sliding images if the latency layout is current and removes that layout with GONE.
     * It then shows the average RTT in ms and the packet loss in percent, both in the active
     * color.
     */
    final void onLatencyTestComplete() {
        hideView(latencyIcon);
        float rtt = connectionStats.getAverageRttTime();
        int packetLoss = connectionStats.getPacketLossPercentage();
        // Hide the latency progress
        View view = progressSwitcher.getCurrentView();
        if (view == latencyProgressLayout) {
            ImageView leftview = (ImageView) progressSwitcher.findViewById(R.id.image_left_slide_progress);
            ImageView rightview = (ImageView) progressSwitcher.findViewById(R.id.image_right_slide_progress);
            leftview.clearAnimation();
            rightview.clearAnimation();
        }
        latencyProgressLayout.setVisibility(View.GONE);
        setMetricText(latencyText, StringUtils.getDecimalString(rtt), msUnit);
        setMetricActive(latencyText, true);
        setMetricText(packetLossText, Integer.toString(packetLoss), "%");
        setMetricActive(packetLossText, true);
    }

    /**
     * First-time setup of the upload phase, run once per run: shows the progress bar, focuses the
     * gauge, hides the upload icon and sets the upload status.
     */
    final void startUploadPhase() {
        if (!uploadStarted) {
            showProgressView();
            gaugeView.setFocus(true);
            if (uploadIcon != null && uploadIcon.isShown()) {
                hideView(uploadIcon);
            }
            setStatusText(R.string.speedtest_upload_test_status);
            uploadStarted = true;
        }
    }

    private void startConnectionTest() {
        // The phase flags are reset before the test starts, so the first download and upload
        // readings redo their setup.
        downloadStarted = false;
        uploadStarted = false;
        testRunning = true;
        statusText.setText(R.string.speedtest_latency_test_status);
        final ConnectionProfile cp = ConfigManager.getInstance(getApplicationContext()).getConnectionProfiler();
        qualityManager.doConnectionQualityTest(cp);
        speedTestButton.setText(R.string.Cancel);
        // The gauge is shown unfocused; it gains focus when the download phase begins.
        showGaugeView();
        gaugeView.setFocus(false);
        startSlideAnimation();
    }

    final void showNoConnection() {
        // Hides the whole speed test layout and shows the unreachable server message.
        speedTestLayout.setVisibility(View.GONE);
        noConnectionLayout.setVisibility(View.VISIBLE);
        noConnectionText.setText(R.string.speedtest_unreachable_server);
    }

    @Override
    public void onBackPressed() {
        // Cancel a test in progress
        if (testRunning) {
            // A run is cancelled through the newest stats snapshot, which stays null until the
            // first event or replay; in that case nothing is cancelled here.
            if (connectionStats != null) {
                connectionStats.cancel();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles the start prompt from onResume: the positive button starts a run, the negative
        // one closes the screen, and other codes do nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                DebugLog.info(TAG, "started quality test ");
                startConnectionTest();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                DebugLog.info(TAG, "canceled the task");
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the speed test button's id is acted on. During a run it cancels the manager and
        // closes the screen; otherwise it clears every metric, quality icon and label, then starts
        // a new run.
        switch (view.getId()) {
            case R.id.button_speedTest:
                if (testRunning) {
                    DebugLog.info(TAG, "Cancelling the test in progress");
                    qualityManager.cancel();
                    finish();
                } else {
                    gaugeView.setTargetDataRate(0);
                    findViewById(R.id.image_video).setSelected(false);
                    findViewById(R.id.image_voice).setSelected(false);
                    findViewById(R.id.image_web).setSelected(false);
                    findViewById(R.id.image_email).setSelected(false);
                    TextView videoText = (TextView) findViewById(R.id.text_video);
                    TextView voiceText = (TextView) findViewById(R.id.text_voice);
                    TextView webText = (TextView) findViewById(R.id.text_web);
                    TextView emailText = (TextView) findViewById(R.id.text_email);
                    setMetricColor(videoText, false);
                    setMetricColor(voiceText, false);
                    setMetricColor(webText, false);
                    setMetricColor(emailText, false);
                    // Starts at dialAngle + 30, the end angle of the previous turn, and goes to
                    // (300 + 30) % 360 = 330.
                    turn(dialAngle + 30, 300);
                    statusText.setText(R.string.speedtest_init_status);
                    latencyIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.VISIBLE);
                    uploadIcon.setVisibility(View.VISIBLE);
                    setMetricActive(latencyText, false);
                    setMetricActive(downloadText, false);
                    setMetricActive(uploadText, false);
                    downloadText.setText("");
                    uploadText.setText("");
                    latencyText.setText("");
                    packetLossText.setText("");
                    showGaugeView();
                    showProgressView();
                    qualityValue.setText("");
                    startSlideAnimation();
                    startConnectionTest();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        speedTestLayout = (LinearLayout) findViewById(R.id.speed_test_layout);
        statusText = (TextView) findViewById(R.id.text_status);
        qualityValue = (TextView) findViewById(R.id.text_quality_value);
        qualityText = (TextView) findViewById(R.id.text_quality);
        gaugeView = (GaugeView) findViewById(R.id.gauge_view_datarate);
        connectionQualityLayout = (FrameLayout) findViewById(R.id.guage_view_connection_quality);
        speedTestButton = (Button) findViewById(R.id.button_speedTest);
        latencyText = (TextView) findViewById(R.id.text_metric_latency);
        packetLossText = (TextView) findViewById(R.id.text_metric_packet_loss);
        downloadText = (TextView) findViewById(R.id.text_metric_download);
        uploadText = (TextView) findViewById(R.id.text_metric_upload);
        downloadIcon = (ImageView) findViewById(R.id.image_download);
        latencyIcon = (ImageView) findViewById(R.id.image_latency);
        uploadIcon = (ImageView) findViewById(R.id.image_upload);
        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
        noConnectionText = (TextView) findViewById(R.id.text_no_connection);
        latencyProgressLayout = (FrameLayout) findViewById(R.id.progress_latency_test);
        progressBar = (ProgressBarEx) findViewById(R.id.progressBarEx);
        Drawable progIndicator = getResources().getDrawable(R.drawable.progress_indicator);
        // The indicator's bounds are its intrinsic size, widened by 5 px.
        progIndicator.setBounds(new Rect(0, 0, progIndicator.getIntrinsicWidth() + 5, progIndicator.getIntrinsicHeight()));
        progressBar.setProgressIndicator(progIndicator);
        gaugeSwitcher = (ViewSwitcher) findViewById(R.id.switcher_guage);
        gaugeSwitcher.setOnClickListener(this);
        progressSwitcher = (ViewSwitcher) findViewById(R.id.switcher_progress_bar);
        speedTestButton.setOnClickListener(this);
        gaugeView.setTargetDataRate(0.0);

        // change font type for the TextViews
        Typeface typeface = RobotoTypefaces.obtaintTypeface(this, 2);
        latencyText.setTypeface(typeface);
        downloadText.setTypeface(typeface);
        uploadText.setTypeface(typeface);
        packetLossText.setTypeface(typeface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is detached while paused; events sent during this time are recovered by the
        // replay in onResume.
        if (eventListener != null) {
            EventManager.getInstance().detachListener(eventListener);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register event listener
        eventListener = new SpeedTestEventListener(this, StatsEvent.class);
        EventManager.getInstance().attachListener(eventListener);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // A launching intent with the start action opens a prompt that can't be dismissed;
                // both its buttons call onClick(DialogInterface, int).
                if (action.equals("com.ipass.openmobile.START_CONNECTION_QUALITY_TEST")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.speedtest);
                    builder.setMessage(R.string.speedtest_notify);
                    AlertDialog dialog = builder.create();
                    final String startLabel = getString(R.string.speedtest_start);
                    final String cancelLabel = getString(R.string.cancel);
                    if (dialog != null) {
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, startLabel, this);
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, this);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
            // Consider it one time only
            setIntent(null);
        } else if (testRunning) {
            // Once the intent is cleared, later resumes during a run replay the manager's
            // completed actions, because events sent while the listener was detached never reached
            // this screen.
            final ArrayList<String> completedActions = qualityManager.getLastCompletedActions();
            for (int i = 0; i < completedActions.size(); i++) {
                String action = completedActions.get(i);
                // The snapshot is fetched for each action, and a null snapshot is treated as a
                // failed test.
                ConnectionStats connectionStats = qualityManager.getConnectionQualityStatistics();
                if (action.equals("com.ipass.openmobile.LATENCY_TEST_COMPLETED")) {
                    if ((connectionStats != null) && (connectionStats.isLatencyTestSuccessful())) {
                        this.connectionStats = connectionStats;
                        onLatencyTestComplete();
                    } else {
                        // We were unable to pass connectio nquality test, go to no connection screen
                        showNoConnection();
                    }
                } else if (action.equals("com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED")) {
                    if ((connectionStats != null) && (connectionStats.isDownloadTestSuccessful())) {
                        // Hide the download icon
                        if (downloadIcon != null) {
                            hideView(downloadIcon);
                        }
                        // Reads the snapshot fetched above, so the rate reflects the completed
                        // download even if this screen missed its events.
                        double downloadRate = connectionStats.getAverageDownloadRate();
                        updateDownloadRate(downloadText, downloadRate, true);
                    } else {
                        // We were unable to pass connectio nquality test, go to no connection screen
                        showNoConnection();
                    }
                } else if (action.equals("com.ipass.openmobile.UPLOAD_TEST_COMPLETED")) {
                    // Hide the upload icon
                    if (uploadIcon != null) {
                        hideView(uploadIcon);
                    }
                    if ((connectionStats != null) && (connectionStats.isUploadTestSuccessful())) {
                        double uploadRate = connectionStats.getAverageUploadRate();
                        updateUploadRate(uploadText, uploadRate, true);
                    } else {
                        // Upload test failed
                        startUploadPhase();
                        uploadText.setText("\n" + "\n" + "---");
                    }
                    // As in handleStatsEvent, the progress bar is hidden after the upload result,
                    // whatever the outcome.
                    hideView(progressBar);
                } else if (action.equals("com.ipass.openmobile.CONNECTION_TEST_COMPLETE")) {
                    launchCertificateActivity();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Rotates the dial hand about its center (pivot type 1 with 0.5 on both axes) from fromDegrees
     * to targetAngle + 30, wrapped below 360. The turn is linear over 1000 ms and keeps the end
     * angle; for example 140 ends at 170 and 350 ends at 20.
     */
    public void turn(int fromDegrees, int targetAngle) {
        int toDegrees = (targetAngle + 30) % 360;
        RotateAnimation rotation = new RotateAnimation(fromDegrees, toDegrees, 1, 0.5F, 1, 0.5F);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(1000L);
        rotation.setFillEnabled(true);
        rotation.setFillAfter(true);
        ((ImageView) findViewById(R.id.image_dialhand)).startAnimation(rotation);
    }
}
