/*
 * Forwards each Event it receives to StartActivity.onStartEvent without reading the event's
 * contents.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;

final class StartEventListener extends EventListener<Event> {
    final StartActivity activity;

    StartEventListener(StartActivity activity, Class<Event> eventClass) {
        super(eventClass);
        this.activity = activity;
    }

    @Override
    public final void onEvent(Event event) {
        activity.onStartEvent();
    }
}
