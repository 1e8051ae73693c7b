/*
 * Runs on the executor after the app returns to the foreground. It clears the processor's flags,
 * asks the queue to restore its pending items and processes the queue again.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

final class ForegroundRunnable
   implements Runnable
{
   final ProcessorForegroundListener listener;

   ForegroundRunnable(ProcessorForegroundListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      // Clearing this flag lets processQueue register a new foreground listener if an item has to
      // be deferred again.
      listener.processor.foregroundListenerAdded = false;
      listener.processor.responded = false;
      listener.processor.queue.restorePendingItems();
      listener.processor.processQueue();
   }
}
