/*
 * Routes events through one LocalBroadcastManager, so delivery stays within the app. getInstance
 * creates the bus on first use, subscribe registers a receiver under an event class name,
 * broadcast sends an event's own Intent, and unsubscribe removes the receiver.
 */
package com.ValvoZa.ZainPass.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.Util.App;

public final class EventBus {

    private static EventBus instance;
    private LocalBroadcastManager localBroadcastManager;

    private EventBus() {
        localBroadcastManager = LocalBroadcastManager.getInstance(App.getContext());
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }

        return instance;
    }

    /**
     * Delivery reaches only receivers whose filter action equals this intent's action, as set up
     * by subscribe.
     */
    public final void broadcast(BroadcastEvent event) {
        localBroadcastManager.sendBroadcast(event.getIntent());
    }

    /**
     * Receivers match only intents whose action is eventClass.getName(), so an event's getIntent must
     * use that same action.
     */
    public final void subscribe(Class eventClass, BroadcastReceiver listener) {

        IntentFilter filter = new IntentFilter(eventClass.getName());

        localBroadcastManager.registerReceiver(listener, filter);
    }

    /**
     * Removes the receiver from every filter it was registered with, so one call undoes all
     * subscribe calls made for it.
     */
    public final void unsubscribe(BroadcastReceiver listener) {

        localBroadcastManager.unregisterReceiver(listener);
    }
}
