/*
 * Runs a time-limited Wi-Fi session. startControl parses the HH:MM:SS timeout and the warning
 * offset into milliseconds, then schedules elapsed-realtime wakeup alarms that broadcast to
 * NotificationReceiver. Every field is static, so all instances share one session's settings,
 * pending intents and notifier, and the setters have to run before startControl. cancelAlert stops
 * both alarms and the tracked warning notification. handleDisconnect ends the session by disabling
 * session auto-connect and disconnecting.
 */
package com.ValvoZa.ZainPass.roaming;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ValvoZa.ZainPass.Ui.NotificationReceiver;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.Wlan.ConnectionAction;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;

/**
 * Schedules the warning and timeout alarms of a time-limited Wi-Fi session.
 */
public final class SessionLimitController {

    /**
     * Because this is static, the flag is shared by every instance. cancelAlert and
     * handleDisconnect clear it, and startControl sets it only once a timeout alarm is scheduled.
     */
    private static boolean sessionControlRunning = false;
    private static boolean sessionEnded = false;
    /**
     * The warning offset counts back from the timeout, not forward from the session start.
     */
    private static String warnBefore;// session warning time, HH:MM:SS before timeout
    private static String userValue;// User value
    private static String sessionTimeout;// session time out value, HH:MM:SS
    /**
     * Read only through warnSessionTimeout.
     */
    private static boolean warnTimeout;// warn session time out value
    private static boolean timeoutEnabled;
    private static String warningMessageId;

    /**
     * startControl sets this to 1, then to 2 when a timeout exists but no warning time does.
     */
    private static int alarmType;// alarm Type

    private static PendingIntent warnAlarmIntent;
    private static PendingIntent timeoutAlarmIntent;
    private static SessionNotifier sessionNotifier;

    /**
     * This can run before any session has started, because null intents and a null notifier are
     * skipped.
     */
    public final void cancelAlert(Context con) {

        DebugLog.debug("OM.WIFISessionLimit", "scheduled alert canceled");

        sessionControlRunning = false;
        AlarmManager alarmManager = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        //canel the warning alert notification.
        if (warnAlarmIntent != null) {
            alarmManager.cancel(warnAlarmIntent);
        }
        if (timeoutAlarmIntent != null) {
            alarmManager.cancel(timeoutAlarmIntent);
        }
        if (sessionNotifier != null) {
            // Cancels by the id that was recorded in trackNotification.
            this.getSessionLimitNotification().cancel(this.getSessionLimitNotificationID());
        }
    }

    public final int getAlarmType() {
        return alarmType;
    }

    // parse the warnbefore hr:min:sec to millisec.
    public final long getAlertTime() {
        // Example: a timeout of "01:00:00" and a warnBefore of "00:10:00" give 3,600,000 − 600,000
        // = 3,000,000 ms after the start. The result is 0 when warnBefore is null or non-numeric,
        // and also when the offset equals the timeout. A larger offset gives a negative value.
        long warnAlertTime = 0;
        if (this.getWarnbefore() != null) {
            // The input needs three colon-separated parts. With fewer parts, an
            // ArrayIndexOutOfBoundsException is thrown, and the NumberFormatException catch does
            // not handle it.
            String alertTime[] = this.getWarnbefore().split(":");
            try {

                // The product is computed as an int before it widens, so an hour value of 597 or
                // more overflows.
                long hr = 60 * 60 * 1000 * Integer.valueOf(alertTime[0]);
                long min = 60 * 1000 * Integer.valueOf(alertTime[1]);
                long sec = 1000 * Integer.valueOf(alertTime[2]);

                long warnAlertTimeBefore = hr + min + sec;
                warnAlertTime = this.getTimeoutTime() - warnAlertTimeBefore;
            } catch (NumberFormatException e) {
                DebugLog.info("OM.WIFISessionLimit", "not a valid number formate");
            }
        }

        return warnAlertTime;
    }

    /**
     * Throws NullPointerException if trackNotification has never been called.
     */
    public final NotificationManager getSessionLimitNotification() {
        return sessionNotifier.getSessionNotification();
    }

    public final int getSessionLimitNotificationID() {
        return sessionNotifier.getSessionNotificationID();
    }

    public final String getSessionTimeout() {
        return sessionTimeout;
    }

    // parse the sessiontimeout hr:min:sec to millisec.
    public final long getTimeoutTime() {
        // Example: "00:30:15" gives 1,800,000 + 15,000 = 1,815,000 ms. Null or non-numeric input
        // gives 0, which startControl treats as no session limit.
        long sessionTimeoutTime = 0;
        if (this.getSessionTimeout() != null) {

            String timeOutTime[] = this.getSessionTimeout().split(":");
            try {

                long hr = 60 * 60 * 1000 * Integer.valueOf(timeOutTime[0]);
                long min = 60 * 1000 * Integer.valueOf(timeOutTime[1]);
                long sec = 1000 * Integer.valueOf(timeOutTime[2]);

                sessionTimeoutTime = hr + min + sec;

            } catch (NumberFormatException e) {
                DebugLog.info("OM.WIFISessionLimit", "not a valid number formate");
            }
        }
        return sessionTimeoutTime;
    }

    public final String getUserValue() {

        return userValue;
    }

    public final String getWarnbefore() {
        return warnBefore;
    }

    public final String getWarningMessageId() {
        return warningMessageId;
    }

    public final void handleDisconnect(Context con) {

        // This is a static field written through this, so the change affects every instance.
        this.sessionControlRunning = false;
        ConfigManager.getInstance(con).disableSessionAutoConnect(true);
        ConnectionManager.getInstance(con).disconnect(ConnectionAction.DISABLE);

    }

    public final boolean isSessionControlRunning() {
        return sessionControlRunning;
    }

    public final boolean isSessionEnded() {
        return sessionEnded;
    }

    public final boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    /**
     * Set an alert for timeout or warning
     * @param mycon Context
     * @param delayMilis get alarm time
     * @param pendingintent intent broadcast when the alarm goes off
     */
    public final void setAlarm(Context mycon, long delayMilis, PendingIntent pendingintent) {
        DebugLog.info("OM.WIFISessionLimit", "WIFISEssionController setting an alarm and alarm type");

        AlarmManager am = (AlarmManager) mycon.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first removes any earlier alarm for the same intent, so repeated calls
        // reschedule it.
        am.cancel(pendingintent);
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device. The
        // delay is therefore measured from now, and wall-clock changes do not affect it.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayMilis + SystemClock.elapsedRealtime(), pendingintent);

    }

    public final void setAlarmType(int alarmType1) {
        this.alarmType = alarmType1;

    }

    public final void setSessionControlRunning(boolean sessionControlRunning0) {
        this.sessionControlRunning = sessionControlRunning0;
    }

    public final void setSessionEnded(boolean sessionEnded0) {
        this.sessionEnded = sessionEnded0;
    }

    public final void setSessionTimeout(String sessionTimeout0) {
        this.sessionTimeout = sessionTimeout0;
    }

    public final void setTimeoutEnabled(boolean runSessionTimeout) {
        this.timeoutEnabled = runSessionTimeout;

    }

    public final void setUserValue(String useroption) {
        this.userValue = useroption;
    }

    public final void setWarnbefore(String warnbeforeTime) {
        this.warnBefore = warnbeforeTime;
    }

    public final void setWarningMessageId(String msgId) {
        this.warningMessageId = msgId;
    }

    public final void setWarntimeout(boolean warntime) {
        this.warnTimeout = warntime;
    }

    /**
     * Cancels the previous session's alarms and notification before building new ones.
     */
    public final void startControl(Context contex) {
        DebugLog.debug("OM.WIFISessionLimit", "session controlled network is" + ConnectionManager.getInstance(contex).getConnectedSsid());
        DebugLog.info("OM.WIFISessionLimit", "Wifi session started");

        // start the controller
        this.cancelAlert(contex);
        this.setUserValue("disconnect");
        this.setAlarmType(1);  //set alert as one

        Intent sessionAlertintent = new Intent(contex, NotificationReceiver.class);
        sessionAlertintent.setAction("com.ValvoZa.ZainPass.util.Warning");
        // Both intents carry the same Warning action, and only the request codes 2 and 1 keep them
        // apart. That separation lets each alarm be cancelled on its own.
        timeoutAlarmIntent = PendingIntent.getBroadcast(contex, 2,
                sessionAlertintent, PendingIntent.FLAG_IMMUTABLE);
        warnAlarmIntent = PendingIntent.getBroadcast(contex, 1,
                sessionAlertintent, PendingIntent.FLAG_IMMUTABLE);
        //when a timeout is configured for session; without an alert the timeout alarm ends the session.
        if (this.getTimeoutTime() != 0) {
            DebugLog.info("OM.WIFISessionLimit", "session time out time is " + this.getTimeoutTime() + "session alert time is " + this.getAlertTime());
            // Example: a timeout of "00:05:00" with no warnBefore schedules only this alarm, at
            // 300,000 ms, and switches alarmType to 2.
            this.setAlarm(contex, this.getTimeoutTime(), timeoutAlarmIntent);
            // A negative alert time still passes this test. It sets a trigger time in the past,
            // and AlarmManager fires such an alarm right away.
            if (this.getAlertTime() != 0) {
                this.setAlarm(contex, this.getAlertTime(), warnAlarmIntent);
            } else {
                this.setAlarmType(2);
            }
            // With a zero timeout nothing is scheduled, and the flag stays false as cancelAlert
            // left it.
            this.setSessionControlRunning(true);
        }

    }

    public final void trackNotification(NotificationManager warningNotifier, int notificationID) {

        // Replaces any earlier notifier, so cancelAlert afterwards cancels only this id.
        sessionNotifier = new SessionNotifier(this, warningNotifier, notificationID);
    }

    public final boolean warnSessionTimeout() {
        return warnTimeout;
    }

}
