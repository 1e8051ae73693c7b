/*
 * Relays each StatsEvent from the event manager to SpeedTestActivity. It passes the event's action
 * and stats, together with the activity instance, to the activity's static handler.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.StatsEvent;

final class SpeedTestEventListener extends EventListener<StatsEvent> {

    final SpeedTestActivity activity;

    SpeedTestEventListener(SpeedTestActivity speedTestActivity, Class<StatsEvent> eventClass) {
        super(eventClass);
        activity = speedTestActivity;
    }

    @Override
    public final void onEvent(StatsEvent statsEvent) {
        SpeedTestActivity.handleStatsEvent(activity, statsEvent.getAction(), statsEvent.getStats());
    }
}
