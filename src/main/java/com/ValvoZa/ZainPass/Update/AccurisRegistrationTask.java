package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.config.ConfigManager;

/**
 * Runs the SIM registration on its own thread, reports its outcome as a completed provision step
 * (the screens show the ACCURIS_* results there; the manager has already announced the
 * ACCURIS_REGISTRATION step), then clears the manager's pending flag and wakes the thread waiting
 * on its lock.
 */
final class AccurisRegistrationTask
  implements Runnable
{
  final ProvisionManager manager;
  final ConfigManager config;
  
  AccurisRegistrationTask(ProvisionManager manager, ConfigManager config)
  {
    this.manager = manager;
    this.config = config;
  }
  
  @Override
  public final void run()
  {
    ProvisionResult result = ProvisionResult.ACCURIS_REGISTRATION_ERROR;
    try
    {
      result = AccurisRegistration.register(this.manager.context, this.config);
    }
    finally
    {
      this.manager.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, result);
      synchronized (this.manager.lock)
      {
        ProvisionManager.clearAccurisPending(this.manager);
        this.manager.lock.notifyAll();
      }
    }
  }
}
