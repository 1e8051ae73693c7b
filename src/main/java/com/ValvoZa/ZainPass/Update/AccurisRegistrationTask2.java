/*
 * Runs registration for the given profile through the manager. When the status is already
 * registered or registration successful, it sets the manager to idle, sends a completed-success
 * step and completes provisioning.
 */
package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.config.ConfigManager;

final class AccurisRegistrationTask2
  implements Runnable
{
  final ProvisionManager manager;
  final ConfigManager profile;
  
  AccurisRegistrationTask2(ProvisionManager manager, ConfigManager profile)
  {
    this.manager = manager;
    this.profile = profile;
  }
  
  @Override
  public final void run()
  {
    ProvisionStatus status = ProvisionManager.runAccurisRegistration(this.manager, this.profile);
    // Any other status returns without a state change or intent from this task.
    if ((status == ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED) || (status == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL))
    {
      this.manager.stateMachine.setState(ManagerState.IDLE);
      this.manager.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.SUCCESS);
      ProvisionManager.completeProvision(this.manager);
    }
  }
}
