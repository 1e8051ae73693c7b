/*
 * Forwards events to the manager's network-state handler. The generic onEvent casts every event to
 * NetworkStateEvent, so delivering any other event type throws ClassCastException.
 */
package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;

final class ManagerEventListener
  extends EventListener
{
  final ProvisionManager manager;
  
  ManagerEventListener(ProvisionManager manager, Class eventClass)
  {
    super(eventClass);
    this.manager = manager;
  }
  
  public final void onEvent(NetworkStateEvent event)
  {
    ProvisionManager.onNetworkStateChanged(this.manager, event);
  }
  
  @Override
  public final void onEvent(Event event)
  {
    onEvent((NetworkStateEvent)event);
  }
}
