package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ScanNotificationProcessor;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.analytics.PrefKey;
import com.ValvoZa.ZainPass.config.UserPref;

/**
 * Saves the scan notification switch and reports its state to analytics.
 */
final class ScanNotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AboutActivity activity;

     ScanNotificationToggleListener(AboutActivity aboutactivity) {
        activity = aboutactivity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        DebugLog.info(AboutActivity.logTag, (new StringBuilder()).append("Scan Notification turned : ").append(flag).toString());
        UserPref userPref = UserPref.getInstance(App.getContext());
        userPref.setScanNotificationEnableState(flag);
        // Turning off also cancels pending wake-up alerts, removes the current notification and
        // clears snooze, so nothing shows or comes back later.
        if(!flag) 
        {
            //Cancel any set Wake-up alerts
            ScanNotificationProcessor.getInstance().cancelWakeupAlert();
            ScanNotificationProcessor.getInstance().removeNotification(App.getContext());
            userPref.setScanNotificationSnoozeState(false);
            ClientTracker.sendCustomDimension(PrefKey.NOTIFICATION_STATE.index(), "notification_off");
        }
        else
        {
            ClientTracker.sendCustomDimension(PrefKey.NOTIFICATION_STATE.index(), "notification_on");
        }
    }
}
