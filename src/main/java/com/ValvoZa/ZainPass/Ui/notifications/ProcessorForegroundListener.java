/*
 * Registered by processQueue when a notification is deferred. When the app returns to the
 * foreground, it posts a ForegroundRunnable to the processor's executor so that the pending items
 * are processed again.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

final class ProcessorForegroundListener
   implements com.ValvoZa.ZainPass.Util.ForegroundListener
{
   final NotificationProcessor processor;

   ProcessorForegroundListener(NotificationProcessor processor)
   {
      this.processor = processor;
   }

   @Override
   public final void onAppInForeground()
   {
      processor.executor.execute(new ForegroundRunnable(this));
   }
}
