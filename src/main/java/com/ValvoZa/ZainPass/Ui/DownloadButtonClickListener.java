package com.ValvoZa.ZainPass.Ui;

import android.view.View;

import com.ValvoZa.ZainPass.config.UserPref;

final class DownloadButtonClickListener
  implements View.OnClickListener
{
  final HotspotDownloadActivity activity;

  DownloadButtonClickListener(HotspotDownloadActivity paramHotspotDownloadActivity)
  {
    this.activity = paramHotspotDownloadActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Any press clears the pending-upgrade flag, whatever the current state.
    if (UserPref.getInstance(this.activity.appContext).getOfflineDLUpgradeStatus())
      UserPref.getInstance(this.activity.appContext).setOfflineDLUpgradeStatus(false);
    switch (this.activity.downloadState)
    {
    // RESUME means the button currently offers to resume, so pressing it starts downloading and
    // switches the button to PAUSE.
    case RESUME:
      if (HotspotDownloadActivity.isNetworkAvailable(this.activity))
      {
        // Set before updateViews so the button shows the pause choice while the download runs.
        this.activity.downloadState = DownloadState.PAUSE;
        this.activity.updateViews();
        HotspotDownloadActivity.startDownload(this.activity);
      }
      break;
    // Cancelling the running task is how a pause works; the next resume starts a new download.
    case PAUSE:
      this.activity.downloadState = DownloadState.RESUME;
      if (this.activity.downloadTask != null)
        this.activity.downloadTask.cancel(true);
      this.activity.updateViews();
      break;
    // After a finished download, the button checks for a newer database instead.
    case DONE:
      if (HotspotDownloadActivity.isNetworkAvailable(this.activity))
      {
        this.activity.checkUpdateTask = new HotspotDbCheckUpdateTask(this.activity, (byte)0);
        String str = HotspotDownloadActivity.getCheckUpdateUrl("All");
        this.activity.checkUpdateTask.execute(new String[] { str });
      }
      break;
    case START:
      if (HotspotDownloadActivity.isNetworkAvailable(this.activity))
      {
        this.activity.updateViews();
        // Removes any earlier archive so a fresh start does not build on a partial file.
        HotspotDownloadActivity.deleteDownloadedFile(this.activity.downloadDir + "hotspots.db.zip");
        HotspotDownloadActivity.startDownload(this.activity);
      }
      break;
    default:
      break;
    }
  }
}
