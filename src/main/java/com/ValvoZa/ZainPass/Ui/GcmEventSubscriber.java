package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;

/**
 * Forwards network state events to GcmActivity; the generic overload casts, so registering for a
 * different event class throws ClassCastException.
 */
final class GcmEventSubscriber extends EventListener {
    final GcmActivity activity;

     GcmEventSubscriber(GcmActivity gcmactivity, Class class1) {
        super(class1);
        activity = gcmactivity;
    }

    public final void onEvent(NetworkStateEvent networkstateevent) {
        activity.handleStateChange(networkstateevent);
    }

    public final void onEvent(Event event) {
        onEvent((NetworkStateEvent)event);
    }
}
