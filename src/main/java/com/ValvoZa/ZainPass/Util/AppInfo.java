package com.ValvoZa.ZainPass.Util;

import android.content.Context;
import android.os.Build;

/**
 * One-line description of the app and the device it runs on, written at the head of each crash
 * trace.
 */
final class AppInfo
{
    private AppInfo()
    {
    }

    static String getDescription()
    {
        Context context = App.getContext();
        String app = context == null ? "?" : context.getPackageName() + " " + App.getProductVersion(context);
        return String.format("app: %s; Android %s (API %d); device: %s %s", app, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL);
    }
}
