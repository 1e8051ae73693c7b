package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Records an activation outcome; state 2 is treated as activated, and 1 is set for the default
 * bundle.
 */
final class ActivationTask
  implements Runnable
{
  final ManagerHandler handler;
  private boolean activate;
  
  ActivationTask(ManagerHandler handler, boolean activate)
  {
    this.handler = handler;
    this.activate = activate;
  }
  
  @Override
  public final void run()
  {
    // Already-activated apps skip the state change but the activation is still tracked.
    if (this.handler.manager.settings.getAppActivatedState() != 2) {
      if (this.activate)
      {
        // A default bundle gets state 1 and returns early, without an update and without tracking
        // the activation.
        if (this.handler.manager.settings.isDefaultBundle())
        {
          this.handler.manager.settings.setActivatedState(1);
          DebugLog.info("OM.ProvisionManager", "activated default profile");
          return;
        }
        this.handler.manager.settings.setActivatedState(2);
        this.handler.manager.doUpdate();
      }
      else
      {
        this.handler.manager.settings.setActivatedState(2);
        DebugLog.info("OM.ProvisionManager", "activated successfully");
      }
    }
    ProvisionManager.trackActivation(this.handler.manager, this.activate);
    ProvisionManager.trackProfileDimensions(this.handler.manager);
  }
}
