/*
 * Handles a dismissed notification on the processor's executor. It calls the original listener, if
 * there is one, and then wakes the processor thread that is blocked in showNotification.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class DismissRunnable
   implements Runnable
{
   final NotificationButton result;
   final DismissForwarder forwarder;

   DismissRunnable(DismissForwarder forwarder, NotificationButton result)
   {
      this.forwarder = forwarder;
      this.result = result;
   }

   @Override
   public final void run()
   {
      // showNotification holds this monitor from show() until its wait() releases it. So this
      // block, and the notify below, cannot run before the processor is waiting.
      synchronized (forwarder.processor.monitor)
      {
         DebugLog.info(NotificationProcessor.TAG, "Notification dismissed... id = " + forwarder.request.key.getId());
         if (forwarder.listener != null)
         {
            NotificationButton notificationButton = result;
            // A null result becomes an Uninitialized placeholder, so listeners never receive null.
            if (notificationButton == null)
               notificationButton = new NotificationButton(ButtonType.Uninitialized, null, ResultSource.Uninitialized);

            forwarder.listener.onNotificationDismissed(notificationButton);
         }

         // This notify wakes the monitor.wait() in showNotification, which then records Processed
         // and moves on to the next queued item.
         forwarder.processor.monitor.notify();
      }
   }
}
