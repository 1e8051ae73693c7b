/*
 * Delivers results to the extended welcome screen on the handler's thread, holding the screen only
 * through a weak reference so a queued message does not keep a finished screen in memory. Every
 * message first dismisses a showing progress dialog; code 1 then opens the activation browser,
 * code 2 logs and calls launchCertificateActivity, and any other code does nothing more.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Ui.View.LoadingDialog;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.lang.ref.WeakReference;

/**
 * Handler for the welcome screen. It closes the progress dialog, then acts on the message code: 1
 * (internet reachable) opens the activation browser and 2 shows the no-connection error.
 */
final class WelcomeHandler extends Handler
{

    private final WeakReference activityRef;

    private WelcomeHandler(WelcomeActivityEx activity)
    {
        activityRef = new WeakReference(activity);
    }

    /**
     * The byte argument is ignored; this constructor only gives other classes in the package a way
     * to reach the private one.
     */
    WelcomeHandler(WelcomeActivityEx activity, byte unused)
    {
        this(activity);
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        WelcomeActivityEx activity = (WelcomeActivityEx)activityRef.get();
        // activity is null once the screen has been garbage-collected, and every step that needs
        // it is then skipped.
        if(activity != null)
        {
            LoadingDialog dialog = activity.progressDialog;
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        switch(message.what)
        {
        default:
            return;

        case 1:
            if(activity != null)
            {
                DebugLog.info("OM.WelcomeActivityEx", "launching wizard");
                WelcomeActivityEx.openActivationBrowser(activity);
            }
            return;

        case 2:
            break;
        }
        if(activity != null)
        {
            DebugLog.error("OM.WelcomeActivityEx", "no connection");
            activity.launchCertificateActivity();
        }
    }
}
