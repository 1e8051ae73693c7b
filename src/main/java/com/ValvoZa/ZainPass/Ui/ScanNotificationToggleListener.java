/*
 * Applies the About screen's scan notification switch. The new state is saved to UserPref, and
 * turning it off also cancels the wake-up alert, removes the notification and clears the snooze
 * flag. Each change reports notification_on or notification_off as a custom analytics dimension.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ScanNotificationProcessor;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.analytics.PrefKey;
import com.ValvoZa.ZainPass.config.UserPref;

final class ScanNotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AboutActivity activity;

     ScanNotificationToggleListener(AboutActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DebugLog.info(AboutActivity.logTag, "Scan Notification turned : " + isChecked);
        UserPref userPref = UserPref.getInstance(App.getContext());
        userPref.setScanNotificationEnableState(isChecked);
        if(!isChecked) 
        {
            //Cancel any set Wake-up alerts
            ScanNotificationProcessor.getInstance().cancelWakeupAlert();
            ScanNotificationProcessor.getInstance().removeNotification(App.getContext());
            userPref.setScanNotificationSnoozeState(false);
            ClientTracker.sendCustomDimension(PrefKey.NOTIFICATION_STATE.index(), "notification_off");
        }
        else
        {
            // Turning it on only saves the state and reports it; no alert or notification is
            // scheduled here.
            ClientTracker.sendCustomDimension(PrefKey.NOTIFICATION_STATE.index(), "notification_on");
        }
    }
}
