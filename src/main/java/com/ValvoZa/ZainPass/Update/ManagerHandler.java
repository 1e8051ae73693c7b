/*
 * Android Handler owned by the provision manager. It queues activation, activation-error,
 * deactivation and database-swap tasks on its looper, so they run one at a time in the order
 * posted; restart runs at once on the calling thread instead.
 */
package com.ValvoZa.ZainPass.Update;

import android.os.Handler;

import com.ValvoZa.ZainPass.Util.App;

final class ManagerHandler
  extends Handler
{
  final ProvisionManager manager;
  
  private ManagerHandler(ProvisionManager manager)
  {
    this.manager = manager;
  }
  
  ManagerHandler(ProvisionManager manager, byte marker)
  {
    this(manager);
  }
  
  public final void deactivate()
  {
    // Does nothing when the client is already deactivated (state 0).
    if (this.manager.settings.getAppActivatedState() != 0) {
      post(new DeactivationTask(this, (byte)0));
    }
  }
  
  public final void recordActivationError()
  {
    post(new ActivationErrorTask(this, (byte)0));
  }
  
  public final void recordActivationEvent(boolean activate)
  {
    post(new ActivationTask(this, activate));
  }
  
  public final void restart()
  {
    ((App)App.getContext()).restart();
  }
  
  public final void swapDbConfig(boolean swapDb, boolean swapBlacklist)
  {
    post(new SwapDbTask(this, swapDb, swapBlacklist));
  }
}
