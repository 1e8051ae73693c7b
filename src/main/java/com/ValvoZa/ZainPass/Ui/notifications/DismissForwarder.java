/*
 * Wraps a caller's NotificationListener so that a dismiss callback is not handled on the calling
 * thread: it is posted to the processor's executor as a DismissRunnable.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

final class DismissForwarder
   implements NotificationListener
{
   final NotificationListener listener;
   final NotificationProcessor processor;
   final DialogBuilder request;

   DismissForwarder(NotificationProcessor processor, DialogBuilder request, NotificationListener listener)
   {
      this.processor = processor;
      this.request = request;
      this.listener = listener;
   }

   @Override
   public final void onNotificationDismissed(NotificationButton result)
   {
      // The request is carried along only so that the runnable can log its id.
      processor.executor.execute(new DismissRunnable(this, result));
   }
}
