/*
 * Shows queued notifications one at a time. processQueue takes each item and, if
 * DismissResultLookup already holds a saved result, passes that result straight to the listener.
 * Otherwise it shows a dialog and blocks on monitor until DismissRunnable or signalResponse
 * notifies it. Items that cannot be shown and cannot be discarded go to the pending list. A single
 * ProcessorForegroundListener is then registered, which later restores those items and runs
 * processQueue again on the executor.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class NotificationProcessor
{
   static String TAG = "OMNotificationsMgr.NotificationProcessor";
   PendingQueue queue = null;
   boolean responded;
   /**
    * Besides the method-level synchronization, processQueue uses tryLock with a 20 ms timeout. A
    * caller that cannot get the lock within that time returns without processing anything.
    */
   private ReentrantLock lock = new ReentrantLock();
   /**
    * Shared wait/notify object: showNotification waits on it, and DismissRunnable and
    * signalResponse notify it.
    */
   Object monitor = new Object();
   /**
    * Set for the length of a processQueue run; stopProcessing clears it so that the loop ends
    * after the current item.
    */
   private boolean processing = false;
   ExecutorService executor = null;
   NotificationPresenter current = null;
   QueuedNotification currentQueued = null;
   boolean foregroundListenerAdded = false;

   NotificationProcessor(ExecutorService executor, PendingQueue queue)
   {
      this.queue = queue;
      this.executor = executor;
   }

   final synchronized void processQueue()
   {
      boolean locked = false;

      try
      {
         // When the lock is not taken, or the queue is empty, nothing is processed and the finally
         // block skips the unlock.
         locked = lock.tryLock(20L, TimeUnit.MILLISECONDS);
         if (locked && !queue.isEmpty())
         {
            processing = true;
            ProcessResult result = ProcessResult.None;

            while (processing)
            {
               // A null return ends the loop, just as stopProcessing clearing processing does.
               QueuedNotification queuedNotification = queue.getNextNotification();
               if (queuedNotification == null)
                  break;

               currentQueued = queuedNotification;
               DialogBuilder notification = queuedNotification.notification;
               result = ProcessResult.None;
               DebugLog.info(TAG, "Processing notification with id = " + notification.key.getId());
               // A saved result skips showing the dialog; the listener is called directly on this
               // thread.
               NotificationButton resultBtn = DismissResultLookup.getSavedResult(notification);
               if (resultBtn == null)
               {
                  result = showNotification(notification, queuedNotification.listener);
               }
               else
               {
                  if (queuedNotification.listener != null)
                     queuedNotification.listener.onNotificationDismissed(resultBtn);
                  result = ProcessResult.Processed;
               }
               // Only the pending case needs action here. Processed, Discard and None simply
               // continue with the next item.
               switch (result)
               {
               case PendingAppNotInForeground:
                  queue.addPending(queuedNotification);

                  // Retry pending notifications once the app comes back to the foreground
                  if (!foregroundListenerAdded)
                  {
                     ((App)App.getContext()).addAppInForegroundListener(new ProcessorForegroundListener(this));
                     foregroundListenerAdded = true;
                  }

                  break;
               }
            }

            // Cleared so that isShowing reports false once the loop is done.
            currentQueued = null;
         }
      }
      catch (InterruptedException e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (locked)
         {
            lock.unlock();
            // Reset only by the run that held the lock, and then any thread waiting on the lock
            // object's own monitor is notified.
            processing = false;

            synchronized (lock)
            {
               lock.notify();
            }
         }
      }
   }

   private ProcessResult showNotification(DialogBuilder notification, NotificationListener listener)
   {
      ProcessResult result = ProcessResult.None;
      current = DialogFactory.createNotification(notification);

      // If the notification cannot be shown, canDiscard decides between dropping it (Discard) and
      // deferring it until the app is in the foreground.
      if (current.canShow())
      {
         synchronized (monitor)
         {
            try
            {
               DebugLog.info(TAG, "Showing notification " + notification.key.getId());
               DismissForwarder forwarder = new DismissForwarder(this, notification, listener);
               current.show(forwarder);
               DebugLog.info(TAG, "Waiting for response for notification with id  = " + notification.key.getId());
               // Blocks until the dismiss callback notifies the monitor
               monitor.wait();
               // Reached after a notify from either DismissRunnable or signalResponse.
               result = ProcessResult.Processed;
               current = null;
            }
            catch (InterruptedException e)
            {
               // On interruption the result stays None and current is not cleared.
               DebugLog.info(TAG, "Exception occured while waiting for notification tp be processed, exception = " + e.toString());
               e.printStackTrace();
            }
         }
      }
      else
      {
         if (current.canDiscard())
            result = ProcessResult.Discard;
         else
            result = ProcessResult.PendingAppNotInForeground;

         DebugLog.info(TAG, "Cannot show this notification at this point... result = " + result.toString());
      }

      return result;
   }

   final boolean isShowing(DialogBuilder notification)
   {
      // Items match by their NotificationId string, not by object identity.
      return (currentQueued != null) && (currentQueued.notification.key.getId().equals(notification.key.getId()));
   }

   final void stopProcessing()
   {
      processing = false;
      dismissCurrent();
   }

   final void dismissCurrent()
   {
      if (current != null)
      {
         // The manager's pending dialog is cleared before the dialog itself is dismissed.
         NotificationsManager.getInstance().setPendingDialog(null);
         current.dismiss();
      }
   }

   final void resetResponse()
   {
      responded = false;
   }

   final void signalResponse()
   {
      // Wakes a waiting showNotification without calling the listener.
      responded = true;

      synchronized (monitor)
      {
         monitor.notify();
      }
   }

   final boolean hasResponse()
   {
      return responded;
   }
}
