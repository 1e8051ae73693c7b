/*
 * Handles broadcasts by action. On boot completion it starts NotificationService. On a locale
 * change it re-applies the locale, reloads localized configuration and registers again with
 * GcmRegistrar. Any other action is only logged. The class also holds the receiver for screen-on
 * broadcasts, which EventManager's constructor registers through registerScreenReceiver.
 */
package com.ValvoZa.ZainPass.EventMgr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ValvoZa.ZainPass.GCM.GcmRegistrar;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LocaleUtil;
import com.ValvoZa.ZainPass.Util.NotificationService;
import com.ValvoZa.ZainPass.config.ConfigManager;

public class AppBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared BatteryReceiver. Registering it through registerScreenReceiver subscribes it to
     * SCREEN_ON only, so that registration never delivers battery broadcasts to it.
     */
    private static BroadcastReceiver screenReceiver = new BatteryReceiver();

    /**
     * Called from EventManager's constructor. Each call registers the same receiver object again.
     */
    static void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        App.getContext().registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.info("OM.AppBroadcastReceiver", action);
        String bootAction = "android.intent.action.BOOT_COMPLETED";
        if (action.equals(bootAction)) {
            DebugLog.info("OM.AppBroadcastReceiver", "intent matched");
            Intent serviceIntent = new Intent(context, NotificationService.class);

            try {
                ComponentName component = context.startService(serviceIntent);
                String message = String.format("serviceStarted %s", component.toString());
                DebugLog.info("OM.AppBroadcastReceiver", message);
            } catch (SecurityException e) {
                String message = e.getMessage();
                DebugLog.info("OM.AppBroadcastReceiver", message);
            }
        } else {
            if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                DebugLog.info("OM.AppBroadcastReceiver", "intent matched LOCALE_CHANGED");
                LocaleUtil localeUtil = LocaleUtil.getInstance();
                // The locale is adjusted first, so the resource reload and the registration that
                // follow both run after it has been updated.
                localeUtil.adjustLocale(true);
                ConfigManager configManager = ConfigManager.getInstance(context);
                configManager.loadLocalizeResource();
                GcmRegistrar registrar = GcmRegistrar.getInstance();
                registrar.register(context);
                // Returns early so that the non-match log below is written only for actions not
                // handled here.
                return;
            }

            String message = String.format("non-match (%s) (%s)", action, bootAction);
            DebugLog.info("OM.AppBroadcastReceiver", message);
        }

    }
}
