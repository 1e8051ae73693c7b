/*
 * Handles the device shutdown broadcast for the hotspot download screen. It cancels any running
 * download task and sets the first-offline-download-after-power-on preference. Other actions are
 * only logged.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.UserPref;

final class ShutdownReceiver extends BroadcastReceiver
{
  final HotspotDownloadActivity activity;

  ShutdownReceiver(HotspotDownloadActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // A broadcast without an action is logged and dropped before equals is called on the action.
    if (action == null)
    {
      DebugLog.i("OM.HotspotDownloadActivity", "no action specified in the intent");
      return;
    }
    DebugLog.i("OM.HotspotDownloadActivity", "Received intent " + action);
    if (action.equals("android.intent.action.ACTION_SHUTDOWN"))
    {
      // downloadTask may be null if no download was started.
      if (this.activity.downloadTask != null)
        this.activity.downloadTask.cancel(true);
      UserPref.getInstance(context).setFirstOfflineDLAfterPowerOn(true);
      return;
    }
  }
}
