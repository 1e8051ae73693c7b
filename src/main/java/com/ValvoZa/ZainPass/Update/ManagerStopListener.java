/*
 * For every event of its registered class, ignores the event's contents and starts the manager's
 * auto update.
 */
package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;

final class ManagerStopListener
  extends EventListener
{
  final ProvisionManager manager;
  
  ManagerStopListener(ProvisionManager manager, Class eventClass)
  {
    super(eventClass);
    this.manager = manager;
  }
  
  @Override
  public final void onEvent(Event event)
  {
    this.manager.runAutoUpdate();
  }
}
