/*
 * Switches the client onto newly prepared configuration data. It can swap the Wi-Fi network and
 * blacklist database instances, and it always swaps the config manager instance. It then clears or
 * reinitialises caches and managers, records the update time, and sends an "Activated" record with
 * the profile ID and version.
 */
package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.IconCache;
import com.ValvoZa.ZainPass.config.NetworkListCache;
import com.ValvoZa.ZainPass.config.ServerCache;
import com.ValvoZa.ZainPass.event.EventActionMgr;
import com.ValvoZa.ZainPass.roaming.PolicyManager;
import com.ValvoZa.ZainPass.storage.BlacklistNetworkHelper;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

final class SwapDbTask
  implements Runnable
{
  final ManagerHandler handler;
  private boolean swapDb;
  private boolean swapBlacklist;
  
  SwapDbTask(ManagerHandler handler, boolean swapDb, boolean swapBlacklist)
  {
    this.handler = handler;
    this.swapDb = swapDb;
    this.swapBlacklist = swapBlacklist;
  }
  
  @Override
  public final void run()
  {
    DebugLog.info("OM.ProvisionManager", String.format("swapDbConfig: swapDb=%s", Boolean.valueOf(this.swapDb)));
    if (this.swapDb) {
      WifiNetworkHelper.swapInstances(this.handler.manager.context);
    }
    if (this.swapBlacklist)
    {
      DebugLog.info("OM.ProvisionManager", "Swap BlacklistNetwork DB");
      BlacklistNetworkHelper.swapInstances(this.handler.manager.context);
    }
    ConfigManager.swapInstances(this.handler.manager.context);
    // These clears and reinits run after all swaps, so each one starts from the swapped instances
    // rather than keeping state from the previous ones.
    NetworkListCache.getInstance(this.handler.manager.context).clearCache();
    ServerCache.getInstance(this.handler.manager.context).clearCache();
    IconCache.getInstance().flush();
    NotificationsManager.getInstance().reinit();
    EventActionMgr.getInstance().reinit();
    PolicyManager.getInstance().reinit();
    this.handler.manager.settings.setLastUpdate();
    // Fetched after the swap, so the profile ID and version sent belong to the new configuration.
    ConfigManager configManager = ConfigManager.getInstance(this.handler.manager.context);
    this.handler.manager.sendActivationRecord(configManager.getProfileID(), configManager.getProfileVersion(), this.handler.manager.pin, this.handler.manager.clientVersion, "Activated");
  }
}
