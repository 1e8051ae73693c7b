/*
 * Forwards network state events from the event manager to GcmActivity.handleStateChange.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;

final class GcmEventSubscriber extends EventListener {
    final GcmActivity activity;

     GcmEventSubscriber(GcmActivity activity, Class eventClass) {
        super(eventClass);
        this.activity = activity;
    }

    public final void onEvent(NetworkStateEvent event) {
        activity.handleStateChange(event);
    }

    public final void onEvent(Event event) {
        // The cast assumes the subscribed event class is NetworkStateEvent; any other Event type
        // throws ClassCastException here.
        onEvent((NetworkStateEvent)event);
    }
}
