/*
 * Unpacks the downloaded hotspot zip through the activity's extractDatabaseZip on a background
 * thread. onPreExecute shows the EXTRACT state. On success, onPostExecute saves the DONE state and
 * a formatted completion time to UserPref and refreshes the views. On failure it hands off to the
 * status handler.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.UserPref;

import java.text.SimpleDateFormat;
import java.util.Date;

final class HotspotDbExtractTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "OM.HotspotDownloadActivity";
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    final HotspotDownloadActivity activity;

    private HotspotDbExtractTask(HotspotDownloadActivity activity) {
        this.activity = activity;
    }

    HotspotDbExtractTask(HotspotDownloadActivity activity, byte b) {
        this(activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The unzip runs here, off the UI thread, and its boolean decides which branch
        // onPostExecute takes.
        return activity.extractDatabaseZip();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DebugLog.info(TAG, "HotspotDBExtractTask result =" + result);
        if (result) {
            // success, set done state
            activity.downloadState = DownloadState.DONE;
            UserPref.getInstance(activity.appContext)
                    .setLastOfflineDLStatus(activity.downloadState.ordinal());
            Toast.makeText(activity.uiContext,
                    activity.getResources().getString(R.string.download_success),
                    Toast.LENGTH_SHORT).show();
            // downloadStartTime is in milliseconds, and integer division drops the fraction, so
            // 125,400 ms elapsed logs as 125 seconds.
            long downloadTime = (System.currentTimeMillis() -
                    activity.downloadStartTime) / 1000;
            DebugLog.info(TAG, "Download time = " + downloadTime);

            // save the lastDownloadedTime into userPref
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            Date date = new Date();
            activity.lastDownloadedTime = simpleDateFormat.format(date);
            UserPref.getInstance(activity.appContext)
                    .setLastOfflineDLedTime(activity.lastDownloadedTime);

            activity.updateViews();
        } else {
            DebugLog.error(TAG, "HotspotDBExtractTask failed!");
            // On failure downloadState stays EXTRACT and is not persisted by this task;
            // pollExtractStatus on the handler takes over.
            activity.statusHandler.pollExtractStatus();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // EXTRACT is only shown and not saved, so UserPref keeps whatever status the download task
        // last wrote until extraction succeeds.
        activity.downloadState = DownloadState.EXTRACT;
        activity.updateViews();
    }
}
