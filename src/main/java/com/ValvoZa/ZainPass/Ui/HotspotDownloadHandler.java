/*
 * Dispatches HotspotEventType messages for HotspotDownloadActivity, matching them by enum ordinal.
 * Depending on the event, it changes the activity's downloadState, refreshes its views, persists
 * progress in UserPref, deletes downloaded files or restarts the download. Extraction is watched
 * through OFFLINE_EXTRACT_POLL messages that this handler posts to itself every 5 seconds. Each
 * poll reads the status saved in UserPref, and polling continues until that status leaves EXTRACT
 * or the time limit is reached.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * UI thread handler that processes HotspotEventType messages for HotspotDownloadActivity
 *
 */
final class HotspotDownloadHandler extends Handler {
    final HotspotDownloadActivity activity;
    /**
     * Grows by 5000 for each poll that is scheduled, and is set back to 0 only when it reaches the
     * 120000 ms limit.
     */
    int extractElapsedMs = 0; // to keep track of timeout for extract

    HotspotDownloadHandler(HotspotDownloadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
            // An OK on the error dialog moves a paused download to RESUME. It then stores the
            // finish percentage, the state ordinal and the last download time in UserPref.
            if (msg.what == HotspotEventType.ERROR_DIALOG_OK.ordinal()) {
                if (activity.downloadState == DownloadState.PAUSE) {
                    activity.downloadState = DownloadState.RESUME;
                }
                activity.updateViews();
                UserPref.getInstance(activity.appContext).setOfflineDLFinishPercentage(activity.finishPercentage);
                // The state is saved as its ordinal, and the poll branch maps it back through
                // DownloadState.values(), so reordering DownloadState changes the meaning of saved
                // values.
                UserPref.getInstance(activity.appContext).setLastOfflineDLStatus(activity.downloadState.ordinal());
                UserPref.getInstance(activity.appContext).setLastOfflineDLedTime(activity.lastDownloadedTime);
            } else if (msg.what == HotspotEventType.NETWORK_ERROR_TYPE.ordinal()){
                // msg.arg1 is forwarded unchanged to the dialog helper together with the
                // activity's statusHandler.
                HotspotUtils.showNetworkErrorDialog(activity.uiContext, activity.statusHandler, msg.arg1);
            } else if (msg.what == HotspotEventType.OFFLINE_EXTRACT_POLL.ordinal()) {
                // The extraction status comes from UserPref rather than from the message, so
                // whatever writes that saved status drives this poll.
                int curPolledStatus = UserPref.getInstance(activity.appContext).getLastOfflineDLStatus();
                activity.downloadState = DownloadState.values()[curPolledStatus];
                // Once the saved state is anything other than EXTRACT, pending polls are removed
                // and the views are refreshed; while it is still EXTRACT, another poll is
                // scheduled.
                if (activity.downloadState != DownloadState.EXTRACT) {
                    stopPollingExtractStatus();
                    activity.updateViews();
                } else {
                    pollExtractStatus();
                }
            } else if (msg.what == HotspotEventType.DELETE_OK.ordinal()) {
                // Both the zip and the extracted database under databasePath are removed before
                // the state returns to START.
                HotspotDownloadActivity.deleteFileIfExists(activity.databasePath + "hotspots.db.zip");
                HotspotDownloadActivity.deleteFileIfExists(activity.databasePath + "hotspots.db");
                Toast.makeText(activity.uiContext, activity.getResources()
                        .getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                activity.downloadState = DownloadState.START;
                activity.updateViews();
            } else if (msg.what == HotspotEventType.FILE_MODIFIED.ordinal()) {
                // A modified-file event restarts the download only with a connection; otherwise
                // the network error is shown.
                if (activity.checkNetworkConnection()) {
                    activity.downloadState = DownloadState.START;
                    activity.updateViews();
                    HotspotDownloadActivity.deleteFileIfExists(activity.databasePath + "hotspots.db.zip");
                    activity.startDownload();
                }
            }
    }

    /**
     * Send timer msg to UI thread to keep polling for extract status
     */
    public final void pollExtractStatus() {
        // The hasMessages check keeps at most one poll queued, so repeated calls do not stack
        // extra timers.
        if (!hasMessages(HotspotEventType.OFFLINE_EXTRACT_POLL.ordinal())) {
                // Example: each scheduled poll adds 5000, so after 24 polls the count reaches
                // 120000. The next call then stops polling, resets the count and reports failure
                // through onDownloadFailed.
                if (extractElapsedMs >= 120000) {
                    DebugLog.error("OM.HotspotDownloadActivity", "EXTRACT_POLL_TIMEOUT!,  Extract failed");
                    extractElapsedMs = 0;
                    stopPollingExtractStatus();
                    activity.onDownloadFailed();
                } else {
                    extractElapsedMs += 5000;
                    sendEmptyMessageDelayed(HotspotEventType.OFFLINE_EXTRACT_POLL.ordinal(), 5000L);
                }
        }
    }

    /**
     * Remove timer msg from UI thread queue when want to stop polling for extract status
     */
    public final void stopPollingExtractStatus() {
        DebugLog.debug("OM.HotspotDownloadActivity", "stopPollingExtractStatus()");
        // remove any pending poll msgs
        removeMessages(HotspotEventType.OFFLINE_EXTRACT_POLL.ordinal());
    }

}
