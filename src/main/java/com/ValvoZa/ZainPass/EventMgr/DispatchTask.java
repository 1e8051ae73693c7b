/*
 * Runnable that EventManager posts to the main looper to deliver one event. It logs the event name
 * and listener count at the given level, then calls deliverTo for each listener in list order. The
 * list is the copy EventManager made at dispatch time, so listeners attached or detached
 * afterwards do not change who receives this event.
 */
package com.ValvoZa.ZainPass.EventMgr;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.Iterator;
import java.util.List;

final class DispatchTask implements Runnable {
   final Event event;
   final EventManager eventManager;
   final int logLevel;
   final String eventName;
   final List listeners;

   DispatchTask(EventManager eventManager, int logLevel, String eventName, List listeners, Event event) {
      this.eventManager = eventManager;
      this.logLevel = logLevel;
      this.eventName = eventName;
      this.listeners = listeners;
      this.event = event;
   }

   @Override
   public final void run() {
      StringBuilder builder = new StringBuilder();
      String prefix = "Dispatching event... <" + this.eventName + "> to listeners = ";
      StringBuilder appended = builder.append(prefix);
      int count = this.listeners.size();
      String message = appended.append(count).toString();
      String tag = "OM.EventManager";
      DebugLog.logEx(this.logLevel, tag, message);
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         Listener listener = (Listener)iterator.next();
         this.event.deliverTo(listener);
      }

   }
}
