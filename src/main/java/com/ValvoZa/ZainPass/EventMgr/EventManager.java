/*
 * Routes events to listeners through one shared registry keyed by event class name. attachListener
 * files each listener under its key, and detachListener removes it from every list. dispatchEvent
 * copies the matching list under the class lock and posts a DispatchTask to the main looper, so
 * delivery happens later on the main thread. The key must equal the exact runtime class name, so
 * listeners for a superclass receive nothing. Creating the instance also registers the screen-on
 * receiver.
 */
package com.ValvoZa.ZainPass.EventMgr;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventManager {
   private static Handler mainHandler;
   private static EventManager instance;
   /**
    * Maps event class name to a list of listeners, guarded by the EventManager class lock.
    */
   private static Map listeners;
   static {
      EventManager.instance = new EventManager();
      EventManager.listeners = new HashMap();
      mainHandler = new Handler(Looper.getMainLooper());
   }

   private EventManager() {
      AppBroadcastReceiver.registerScreenReceiver();
   }

   public static EventManager getInstance() {
      if(instance == null) {
         instance = new EventManager();
      }

      return instance;
   }

   public void attachListener(Listener listener) {
      if(listener != null) {
         Class eventClass = EventManager.class;
         synchronized(eventClass) {
            String key = listener.getKey();
            // There is no duplicate check, so a listener attached twice receives each event twice.
            if(!listeners.containsKey(key)) {
               Map listenerMap = listeners;
               LinkedList list = new LinkedList();
               listenerMap.put(key, list);
            }

            List list = (List)listeners.get(key);
            list.add(listener);
         }
      }
   }

   public void detachListener(Listener listener) {
       synchronized (EventManager.class) {
           if (listener != null) {
               Iterator iterator = listeners.values().iterator();

               while (iterator.hasNext()) {
                   List list = (List) iterator.next();
                   // remove drops only one occurrence from each list.
                   list.remove(listener);
               }
           }
       }
   }

   public void dispatchEvent(Event event, int logLevel) {
      String name = event.getClass().getName();
      List copyList = new LinkedList();
       synchronized (EventManager.class) {
           List existingList = (List) listeners.get(name);
           // When no list exists for the class, nothing is posted and the event is dropped.
           if (existingList != null) {
               copyList.addAll(existingList);
               DispatchTask task = new DispatchTask(this, logLevel, name, copyList, event);
               mainHandler.post(task);
           }
       }
   }
}
