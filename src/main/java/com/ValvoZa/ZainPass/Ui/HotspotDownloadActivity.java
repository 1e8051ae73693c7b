/*
 * Runs the screen that downloads the offline hotspot database: it keeps a download state and a
 * finished percentage, saves both to UserPref in onPause and reloads them in onResume. On resume
 * it compares the on-disk zip and database files to correct that state, then redraws the buttons,
 * image and progress views for it in updateViews. startDownload hands the download to a task.
 * extractDatabaseZip unpacks the zip into the app's databases folder and renames the result to
 * hotspots.db. onCreate must run first because it sets databasePath, the contexts and the views
 * that every later method uses.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.ZipUtil;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.File;

public class HotspotDownloadActivity extends BaseActivity {

    /**
     * Tag passed to every DebugLog call in this class.
     */
    private static final String LOG_TAG = "OM.HotspotDownloadActivity";

    /**
     * Last download time read from UserPref; shown only in the DONE state.
     */
    String lastDownloadedTime;
    TextView percentageText;
    private TextView lastDownloadedText;
    private ImageView cloudImage;
    private Button statusButton;
    private Button deleteButton;
    private ProgressBar extractProgress;
    ProgressBar checkUpdateProgress;
    Context appContext;
    /**
     * The activity itself, used for Toasts. appContext is used for preferences and for registering
     * the shutdown receiver.
     */
    Context uiContext;
    /**
     * Ends with a slash, so file names such as hotspots.db are appended directly.
     */
    String databasePath;

    private final int connectTimeout = 5000;  // 5 seconds
    private final int downloadTimeout = 2 * 60 *1000;  //  120 seconds

    /**
     * Percentage of the download finished. It is saved in onPause, reloaded in onResume and reset
     * to 0 whenever the state becomes START.
     */
    int finishPercentage;
    long downloadStartTime;
    HotspotDbDownloadTask downloadTask;
    HotspotDbCheckUpdateTask updateTask;

    /**
     * Drives updateViews and is saved as its ordinal, so reordering the DownloadState constants
     * would change what stored values mean.
     */
    DownloadState downloadState;

    /**
     * Receives network error messages and, in the EXTRACT state, is asked to poll extraction
     * status.
     */
    HotspotDownloadHandler statusHandler = new HotspotDownloadHandler(this);
    /**
     * Registered in onResume and unregistered in onPause, so the two calls stay paired across the
     * lifecycle.
     */
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
    
    @Override
    protected void onPause() {

        DebugLog.d(LOG_TAG, "onPause()");

        // Saves progress and state so the next onResume can restore them, even if the process is
        // killed meanwhile.
        UserPref.getInstance(appContext).
            setOfflineDLFinishPercentage(finishPercentage);
        UserPref.getInstance(appContext).setLastOfflineDLStatus(
                downloadState.ordinal());

        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        appContext.unregisterReceiver(shutdownReceiver);
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();
        DebugLog.d(LOG_TAG, "onResume()");

        finishPercentage = UserPref.getInstance(appContext)
            .getOfflineDLFinishPercentage();

        int dlStatus = UserPref.getInstance(appContext)
            .getLastOfflineDLStatus();
        // The stored ordinal indexes values() directly; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        downloadState = DownloadState.values()[dlStatus];

        lastDownloadedTime = UserPref.getInstance(appContext)
            .getLastOfflineDLedTime();

        // The checks below override the stored state from what is on disk: index 0 is the zip
        // size, index 1 the database size.
        long[] fileSizes = getDbFileSizes();


        // With neither file on disk, nothing has been downloaded, so a fresh download is offered.
        if (0L == fileSizes[0] && 0L == fileSizes[1]) {
            downloadState = DownloadState.START;
        }

        // A zip without a database means a download or an extraction stopped part way. This is
        // handled only on the first resume after power on; later resumes keep the stored state.
        if (0L < fileSizes[0] && 0L == fileSizes[1] &&
                UserPref.getInstance(appContext).getFirstOfflineDLAfterPowerOn()) {

            // an interrupted download becomes resumable; an interrupted extraction is run again
            if (DownloadState.EXTRACT != downloadState) {
                downloadState = DownloadState.RESUME;
            } else {
                // Restarts extraction of the zip left on disk, using the same byte flag as the
                // download task.
                new HotspotDbExtractTask(this, (byte) 0).execute();
            }
            // run it only at the first time hsf started after power on
            UserPref.getInstance(appContext)
                        .setFirstOfflineDLAfterPowerOn(false);
        }

        // A database without a zip means the last extraction finished: START if an upgrade is
        // pending, otherwise DONE.
        if (fileSizes[0] == 0L && fileSizes[1] > 0L) {

            // There are already database
            DebugLog.d(LOG_TAG, "getOfflineDLUpgradeStatus() = " +
                    UserPref.getInstance(appContext).getOfflineDLUpgradeStatus());
            if (UserPref.getInstance(appContext)
                    .getOfflineDLUpgradeStatus()) {
                downloadState = DownloadState.START;
            } else {
                downloadState = DownloadState.DONE;
            }
        }

        // With both files present no branch above applies, so the stored state is kept unchanged
        // and only an error is logged.
        if (fileSizes[0] > 0L && fileSizes[1] > 0L) {
            DebugLog.e(LOG_TAG, "Both files exist, this should not happen!");
        }

        // Redraws only after every file check has settled downloadState.
        updateViews();


        // register broadcast receiver
        DebugLog.i(LOG_TAG, "registerBroadcastReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        appContext.registerReceiver(shutdownReceiver, filter);


        DebugLog.i(LOG_TAG, "mDownloadStatus=" + downloadState);
        DebugLog.i(LOG_TAG, "mFinishDLPercentage=" + finishPercentage);
        DebugLog.i(LOG_TAG, "mLastDownloadedTimeString=" + lastDownloadedTime);


        // When the state is EXTRACT, the handler polls so the screen learns when extraction ends.
        if (DownloadState.EXTRACT == downloadState) {
            statusHandler.pollExtractStatus();
        }

    }

    @Override
    protected void onDestroy() {

        DebugLog.d(LOG_TAG, "onDestroy()");

        // Cancels the download with interruption so it does not keep running after the activity is
        // gone.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        super.onDestroy();

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotspot_download);

        appContext = getApplicationContext();
        uiContext = this;
        // For example, dataDir "/data/data/pkg" gives "/data/data/pkg/databases/".
        databasePath = appContext.getApplicationInfo().dataDir
            + "/databases/";
        DebugLog.d(LOG_TAG, "mDatabasePath:" + databasePath);

        percentageText = (TextView) findViewById(R.id.percentageTv);
        cloudImage = (ImageView) findViewById(R.id.cloudImage);
        extractProgress = (ProgressBar) findViewById(R.id.progressbar_extract);
        checkUpdateProgress = (ProgressBar) findViewById(R.id.progressbar_checkupdate);

        lastDownloadedText = (TextView) findViewById(R.id.last_downloaded);
        statusButton = (Button) findViewById(R.id.statusBtn);
        deleteButton = (Button) findViewById(R.id.deleteBtn);


        // Both listeners get this activity so clicks can start a download, delete files or change
        // state.
        statusButton.setOnClickListener(new DownloadButtonClickListener(this));
        deleteButton.setOnClickListener(new DeleteButtonClickListener(this));

    }

    /**
     * Sends a network error message to the handler; arg1 is 1000 when there is
     * no internet connection, 0 otherwise.
     */
    final void launchCertificateActivity() {
        // what carries the ordinal of NETWORK_ERROR_TYPE and arg1 tells the handler why: 1000 if
        // the connection check fails now, 0 if it succeeds.
        Message msg = new Message();
        msg.what = HotspotEventType.NETWORK_ERROR_TYPE.ordinal();
        if (!HotspotUtils.checkInternetConnection(appContext)) {
            msg.arg1 = 1000;
        } else {
            msg.arg1 = 0;
        }
        statusHandler.sendMessage(msg);
    }

    /**
     *
     * @param percentage
     *            : download percentage
     * @return : formatted percentage string
     */
    static String formatPercentage(int percentage) {
        // For example, 42 becomes "42 %".
        return Integer.toString(percentage) + " %";
    }

    /**
     *
     * @return long[]
     *          in long[], the first element is zip file size
     *          the second element is db file size
     */
    final long[] getDbFileSizes() {
        // A file that is missing and a file of zero length both report 0L, so callers treat them
        // the same.
        long[] fileSizes = new long[]{0L, 0L};
        File zipFile = new File(databasePath + "hotspots.db.zip");
        File dbFile = new File(databasePath + "hotspots.db");
        if (zipFile.exists()) {
            fileSizes[0] = zipFile.length();
        }
        if (dbFile.exists()) {
            fileSizes[1] = dbFile.length();
        }

        return fileSizes;
    }

    /**
     * Passes the scope through unchanged; startDownload calls HotspotUrls itself with the scope
     * "All".
     */
    static String getHotspotDownloadUri(String scope) {
        return HotspotUrls.getHotspotDownloadURI(scope);
    }

    /**
     * update views for download/resume/stop status
     */
    final void updateViews() {

        // update status text and button text
        switch (downloadState) {
        // START is the only case that writes to UserPref: it resets the percentage to 0 and saves
        // both it and the state.
        case START:
            // update percentage icon
            percentageText.setText(formatPercentage(0));
            finishPercentage=0;
            UserPref.getInstance(appContext).setOfflineDLFinishPercentage(finishPercentage);
            UserPref.getInstance(appContext).setLastOfflineDLStatus(downloadState.ordinal());
            // update download button
            statusButton.setText(getResources().getString(
                        R.string.offline_download));
            statusButton.setTextColor(getResources().getColor(
                        R.color.white));
            statusButton.setEnabled(true);
            statusButton.setBackgroundResource(R.drawable.active_button);

            // update delete button
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(
                        R.color.hsf_light_txt_color));
            deleteButton.setBackgroundResource(R.drawable.disabled_button);


            // update image
            cloudImage.setBackgroundResource(R.drawable.cloud_start);

            // hide last download time
            lastDownloadedText.setVisibility(View.GONE);

            // hide progress bar
            extractProgress.setVisibility(View.GONE);
        break;


        // Shows the saved percentage with a resume button, and enables delete so the partial zip
        // can be discarded.
        case RESUME:
            // update percentage icon
            percentageText.setText(formatPercentage(finishPercentage));

            // update download button
            statusButton.setText(getResources().getString(R.string.offline_resume));
            statusButton.setTextColor(getResources().getColor(R.color.white));
            statusButton.setEnabled(true);
            statusButton.setBackgroundResource(R.drawable.active_button);

            // update delete button
            deleteButton.setTextColor(getResources().getColor(R.color.white));
            deleteButton.setEnabled(true);
            deleteButton.setBackgroundResource(R.drawable.active_button);

            // update image
            cloudImage.setBackgroundResource(R.drawable.cloud_end);

            // hide last download time
            lastDownloadedText.setVisibility(View.GONE);

            // hide progress bar
            extractProgress.setVisibility(View.GONE);
        break;


        // A download is running: the main button offers pause and delete stays disabled.
        case PAUSE:
            // update percentage icon
            percentageText.setText(formatPercentage(finishPercentage));

            // update download button
            statusButton.setText(getResources().getString(R.string.offline_pause));
            statusButton.setTextColor(getResources().getColor(R.color.white));
            statusButton.setEnabled(true);
            statusButton.setBackgroundResource(R.drawable.active_button);

            // update delete button
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.hsf_light_txt_color));
            deleteButton.setBackgroundResource(R.drawable.disabled_button);

            // update image
            cloudImage.setBackgroundResource(R.drawable.cloud_end);

            // hide last download time
            lastDownloadedText.setVisibility(View.GONE);

            // hide progress bar
            extractProgress.setVisibility(View.GONE);
        break;


        // During extraction both buttons are disabled, 100 % is shown and the extraction bar is
        // fixed at 50 rather than tracking real progress.
        case EXTRACT:
            // update percentage icon
            percentageText.setText(formatPercentage(100));

            // update download button
            statusButton.setText(getResources().getString(R.string.offline_update));
            statusButton.setTextColor(getResources().getColor(R.color.hsf_light_txt_color));
            statusButton.setEnabled(false);
            statusButton.setBackgroundResource(R.drawable.disabled_button);

            // update delete button
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.hsf_light_txt_color));
            deleteButton.setBackgroundResource(R.drawable.disabled_button);

            // update image
            cloudImage.setBackgroundResource(R.drawable.cloud_end);

            // show extraction progress
            extractProgress.setProgress(50);
            extractProgress.setVisibility(View.VISIBLE);
            break;


        // Download finished: both update and delete are enabled.
        case DONE:
            // update percentage icon
            percentageText.setText(formatPercentage(100));

            // update download button
            statusButton.setText(getResources().getString(R.string.offline_update));
            statusButton.setTextColor(getResources().getColor(R.color.white));
            statusButton.setEnabled(true);
            statusButton.setBackgroundResource(R.drawable.active_button);

            // update delete button
            deleteButton.setTextColor(getResources().getColor(R.color.white));
            deleteButton.setEnabled(true);
            deleteButton.setBackgroundResource(R.drawable.active_button);

            // update image
            cloudImage.setBackgroundResource(R.drawable.cloud_end);

            // Read again here because a finished download may have stored a newer time since
            // onResume.
            lastDownloadedTime=UserPref.getInstance(appContext).getLastOfflineDLedTime();
            // show last download time
            lastDownloadedText.setText(String.format(getResources().getString(R.string.offline_last_downloaded), lastDownloadedTime));
            lastDownloadedText.setVisibility(View.VISIBLE);

            // hide progress bar
            extractProgress.setVisibility(View.GONE);
        break;

        // Any state not listed leaves the views as they are.
        default:
        break;
        }
    }

    /**
     * @return true if there is an internet connection; otherwise reports a
     *         network error and returns false
     */
    boolean checkNetworkConnection() {
        // On failure launchCertificateActivity checks the connection a second time, so arg1 is
        // 1000 unless the connection came back between the two checks.
        boolean isConnected;
        if (!HotspotUtils.checkInternetConnection(appContext)) {
            launchCertificateActivity();
            isConnected = false;
        } else {
            isConnected = true;
        }
        return isConnected;
    }

    void startDownload() {
        DebugLog.d(LOG_TAG, "startDownload.");
        // Removes the old database first, so during the download getDbFileSizes sees only the zip,
        // the case onResume treats as interrupted.
        deleteFileIfExists(databasePath + "hotspots.db");
        downloadStartTime = System.currentTimeMillis();
        downloadTask = new HotspotDbDownloadTask(this, (byte) 0);
        String downloadUri = HotspotUrls.getHotspotDownloadURI("All");
        // The task runs asynchronously; this method returns before any data arrives.
        downloadTask.execute(downloadUri);
    }

    /**
     *
     * @param zipFileName
     *            : the zip file of database
     * @return : whether db is extracted or not
     */
    private boolean extractZipFile(String zipFileName) {
        // Each check returns false early, and any exception is logged and also gives false.
        boolean isExtracted = false;
        try {
            File zipFile = new File(zipFileName);
            if (!zipFile.exists()) {
                DebugLog.e(LOG_TAG, String.format("%s not found", zipFileName));
                return false;
            }

            File destFolder = new File(databasePath);
            if (!destFolder.exists()) {
                DebugLog.e(LOG_TAG, String.format("%s not found", databasePath));
                return false;

            }

            // The zip is deleted only after a successful unzip, so a failed unzip leaves it on
            // disk for another attempt.
            if (!ZipUtil.unzip(zipFileName, databasePath)) {
                DebugLog.e(LOG_TAG, String.format("failed to unzip %s to %s", zipFileName, databasePath));
                return false;

            }

            // delete the zip file
            zipFile.delete();

            // replace the new data name with old data name
            File newDbFile = new File(databasePath + "offlineData-All.db3");
            if (newDbFile.exists()) {
                File oldDbFile = new File(newDbFile.getParentFile(), "hotspots.db");
                newDbFile.renameTo(oldDbFile);
            }
            DebugLog.i(LOG_TAG, "extractZipFile succeeded");
            isExtracted = true;
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, String.format("extractZipFile failed: %s", e.getMessage()));
        }
        return isExtracted;

    }

    /**
     * Failures are logged rather than thrown, and the boolean result of delete() is ignored.
     */
    static void deleteFileIfExists(String filePath) {
        File file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            DebugLog.e(LOG_TAG,
                    String.format("delete file failed: %s", e.getMessage()));
        }
    }

    void onDownloadFailed() {
        // Removes both files so the next onResume also computes START from the empty folder.
        Toast.makeText(uiContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
        deleteFileIfExists(databasePath + "hotspots.db.zip");
        deleteFileIfExists(databasePath + "hotspots.db");
        downloadState = DownloadState.START;
        updateViews();
    }

    /**
     *
     * @return true if db zip file is extracted; false otherwise
     */
    public boolean extractDatabaseZip() {
        // dbDownloadedFile stays empty when no zip exists, so the else branch logs and false is
        // returned.
        boolean isExtracted = false;
        // check for the downloaded file
        String dbDownloadedFile = "";
        File zipFile = new File(databasePath + "hotspots.db.zip");
        if (zipFile.exists()) {
            dbDownloadedFile = "hotspots.db.zip";
        }

        if (!StringUtils.isNullOrEmpty(dbDownloadedFile)) {
            // there is db downloaded file
            DebugLog.i(LOG_TAG, String.format("extracting file %s", dbDownloadedFile));
            isExtracted = extractZipFile(databasePath + "hotspots.db.zip");
            if (!isExtracted) {
                DebugLog.e(LOG_TAG, String.format("failed to extract %s",
                            dbDownloadedFile));
            }
        } else {
            DebugLog.e(LOG_TAG, "database zip not found");
        }
        return isExtracted;
    }

    @Override
    public void onBackPressed() {
        DebugLog.d(LOG_TAG, "onBackPressed()");
        // Stops any running download before the screen closes; onDestroy also cancels the same
        // task.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        finish();
    }
}
