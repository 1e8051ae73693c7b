/*
 * On a TimerEvent, moves the start flow on: StartActivity launches its next activity and then
 * finishes, which removes the start screen from the back stack.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;

final class StartFinishListener extends EventListener<TimerEvent> {
    final StartActivity activity;

    StartFinishListener(StartActivity activity, Class<TimerEvent> eventClass) {
        super(eventClass);
        this.activity = activity;
    }

    @Override
    public final void onEvent(TimerEvent event) {
        activity.launchNextActivity();
        activity.finish();
    }
}
