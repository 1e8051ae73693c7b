/*
 * Wipes the client's local state on deactivation and then tells the user. In order, it deletes
 * stored network records and clears the network list cache, and removes three app data
 * directories. It then clears the manager settings, the exclusive network and user preferences,
 * and sets the activated state to 0. Last, it posts an acknowledgement dialog whose dismissal
 * dispatches a connection-state event. The handler posts it only when the activated state is
 * nonzero.
 */
package com.ValvoZa.ZainPass.Update;

import android.content.Context;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Util.AppFile;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.NetworkListCache;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

final class DeactivationTask
  implements Runnable
{
  final ManagerHandler handler;
  
  private DeactivationTask(ManagerHandler handler)
  {
    this.handler = handler;
  }
  
  DeactivationTask(ManagerHandler handler, byte marker)
  {
    this(handler);
  }
  
  @Override
  public final void run()
  {
    DebugLog.info("OM.ProvisionManager", "deactivation - start");
    DebugLog.info("OM.ProvisionManager", "clearing network records/cache");
    WifiNetworkHelper.getInstance(this.handler.manager.context).delete();
    NetworkListCache.getInstance(this.handler.manager.context).clearCache();
    String[] dirNames = new String[3];
    dirNames[0] = "Profile";
    dirNames[1] = "databases";
    dirNames[2] = "shared_prefs";
    // Each directory is deleted on its own. A failed or throwing delete is only logged and the
    // loop goes on, so the remaining directories are still tried.
    for (String dirName : dirNames)
    {
      try
      {
        // "Profile" is resolved through getDir, Android's private app directory (named app_Profile
        // under the data directory). The other two sit directly under the data directory, for
        // example dataDir + "/databases".
        String dirPath = "Profile".equals(dirName) ? this.handler.manager.context.getDir(dirName, Context.MODE_PRIVATE).toString() : this.handler.manager.context.getApplicationInfo().dataDir + "/" + dirName;
        if (!new AppFile(dirPath).delete()) {
          DebugLog.error("OM.ProvisionManager", String.format("failed to delete directory - %s", dirName));
        } else {
          DebugLog.info("OM.ProvisionManager", String.format("deleted directory - %s", dirName));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        DebugLog.error("OM.ProvisionManager", String.format("Error deleting directory - %s", dirName));
      }
    }
    DebugLog.info("OM.ProvisionManager", "clearing preferences");
    this.handler.manager.settings.clearPrefs();
    this.handler.manager.settings.cleanExclusiveNetwork();
    UserPref.getInstance(this.handler.manager.context).clearPrefs();
    // Setting 0 marks the client as deactivated; ManagerHandler.deactivate checks for 0, so this
    // task is not posted again until the client is reactivated.
    this.handler.manager.settings.setActivatedState(0);
    DialogBuilder dialog = new DialogBuilder(new NotificationId("Client_Deactivated"), DialogType.Dialog).addMessage(new MessageText(R.string.client_deactivated, new Object[0])).addButton(new NotificationButton(ButtonType.Accept, R.string.Ok));
    NotificationsManager.getInstance().postNotification(dialog, new DeactivationDismissListener(this));
    DebugLog.info("OM.ProvisionManager", "deactivation - end");
  }
}
