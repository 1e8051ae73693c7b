/*
 * Runnable posted on the manager's handler; when it runs, it asks the handler's manager to record
 * an activation error.
 */
package com.ValvoZa.ZainPass.Update;

final class ActivationErrorTask
  implements Runnable
{
  final ManagerHandler handler;
  
  private ActivationErrorTask(ManagerHandler handler)
  {
    this.handler = handler;
  }
  
  ActivationErrorTask(ManagerHandler handler, byte marker)
  {
    this(handler);
  }
  
  @Override
  public final void run()
  {
    ProvisionManager.trackActivationError(this.handler.manager);
  }
}
