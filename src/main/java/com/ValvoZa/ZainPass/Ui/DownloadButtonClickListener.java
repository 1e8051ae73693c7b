/*
 * Runs the download button as a state machine over the activity's downloadState. RESUME starts
 * downloading and switches the state to PAUSE. PAUSE cancels the running task and switches back to
 * RESUME. DONE starts an update check, and START removes any old zip before starting fresh. Every
 * branch except PAUSE first requires a network connection, and without one the click does nothing.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

import com.ValvoZa.ZainPass.config.UserPref;

final class DownloadButtonClickListener
  implements View.OnClickListener
{
  final HotspotDownloadActivity activity;

  DownloadButtonClickListener(HotspotDownloadActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Any click clears the stored offline-download upgrade flag, whatever the current state.
    if (UserPref.getInstance(this.activity.appContext).getOfflineDLUpgradeStatus())
      UserPref.getInstance(this.activity.appContext).setOfflineDLUpgradeStatus(false);
    switch (this.activity.downloadState)
    {
    case RESUME:
      if (this.activity.checkNetworkConnection())
      {
        // The state is changed before updateViews so the views reflect the new state before the
        // download begins.
        this.activity.downloadState = DownloadState.PAUSE;
        this.activity.updateViews();
        this.activity.startDownload();
      }
      break;
    case PAUSE:
      this.activity.downloadState = DownloadState.RESUME;
      // downloadTask can be null if no download has been started; cancel(true) also interrupts the
      // running background work.
      if (this.activity.downloadTask != null)
        this.activity.downloadTask.cancel(true);
      this.activity.updateViews();
      break;
    case DONE:
      if (this.activity.checkNetworkConnection())
      {
        // The task is kept on the activity before execute so the activity holds a handle to the
        // running check.
        this.activity.updateTask = new HotspotDbCheckUpdateTask(this.activity, (byte)0);
        String downloadUri = HotspotDownloadActivity.getHotspotDownloadUri("All");
        this.activity.updateTask.execute(downloadUri);
      }
      break;
    case START:
      if (this.activity.checkNetworkConnection())
      {
        this.activity.updateViews();
        // The old archive at this path is deleted before startDownload, so the new download does
        // not start with a leftover file there.
        HotspotDownloadActivity.deleteFileIfExists(this.activity.databasePath + "hotspots.db.zip");
        this.activity.startDownload();
      }
      break;
    // EXTRACT, like any state without a case, ignores clicks.
    default:
      break;
    }
  }
}
