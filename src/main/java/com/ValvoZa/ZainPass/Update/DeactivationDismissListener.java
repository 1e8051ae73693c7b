/*
 * Listener attached to the deactivation dialog. On dismissal it dispatches a new connection-state
 * event through the shared event manager, with 4 as the second argument.
 */
package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.EventMgr.ConnectionStateEvent;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;

final class DeactivationDismissListener
  implements NotificationListener
{
  final DeactivationTask task;
  
  DeactivationDismissListener(DeactivationTask task)
  {
    this.task = task;
  }
  
  @Override
  public final void onNotificationDismissed(NotificationButton button)
  {
    EventManager.getInstance().dispatchEvent(new ConnectionStateEvent(), 4);
  }
}
