/*
 * Turns screen-on and battery broadcasts into app behaviour. Screen-on becomes a ScreenOnEvent
 * dispatched through EventManager at log level 4. A battery change is logged with its level,
 * voltage, temperature and status, at most once per interval. The throttle state lives in the
 * instance, so each receiver object keeps its own timer.
 */
package com.ValvoZa.ZainPass.EventMgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class BatteryReceiver extends BroadcastReceiver {
    /**
     * 900000 ms, or 15 minutes, between battery log lines.
     */
    private final long batteryIntervalMs = 900000L;
    /**
     * SystemClock.elapsedRealtime of the last battery log. A value of 0 means no log yet, so the
     * first battery broadcast is always logged.
     */
    private long lastBatteryUpdate = 0L;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String expectedAction = "android.intent.action.SCREEN_ON";
        if (action.equals(expectedAction)) {
            DebugLog.info("OM.AppBroadcastReceiver", "Screen On intent received");
            EventManager eventManager = EventManager.getInstance();
            ScreenOnEvent event = new ScreenOnEvent();
            eventManager.dispatchEvent(event, 4);
        } else {
            expectedAction = "android.intent.action.BATTERY_CHANGED";
            if (action.equals(expectedAction)) {
                long elapsed = SystemClock.elapsedRealtime();
                long lastUpdate = this.lastBatteryUpdate;
                elapsed -= lastUpdate;
                long previousUpdate = this.lastBatteryUpdate;
                // Sign of lastBatteryUpdate; a result of zero skips the interval check.
                int comparison = (previousUpdate > 0L ? 1 : (previousUpdate == 0L ? 0 : -1));
                if (comparison != 0) {
                    long interval = this.batteryIntervalMs;
                    // With the interval at 900000, a broadcast 600000 ms after the last log
                    // compares as -1 and returns early. A broadcast at 900000 ms or later compares
                    // as 0 or 1 and is logged.
                    comparison = (elapsed > interval ? 1 : (elapsed == interval ? 0 : -1));
                    // log at most once per interval
                    if (comparison < 0) {
                        return;
                    }
                }

                String levelKey = "level";
                int defaultValue = -1;
                // An extra missing from the intent reads as -1.
                int level = intent.getIntExtra(levelKey, defaultValue);
                String statusKey = "status";
                int status = intent.getIntExtra(statusKey, defaultValue);
                String voltageKey = "voltage";
                int voltage = intent.getIntExtra(voltageKey, defaultValue);
                String temperatureKey = "temperature";
                int temperature = intent.getIntExtra(temperatureKey, defaultValue);
                String message = "Battery Level: " + level + " Voltage Level: " + voltage + " Temperature: " + temperature + " Status: " + status;
                DebugLog.debug("OM.AppBroadcastReceiver", message);
                // The clock is read again because elapsed now holds a difference, not a timestamp.
                this.lastBatteryUpdate = SystemClock.elapsedRealtime();
            }
        }
    }
}
