package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.WifiEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Closes the activation screen whenever a WifiEvent of the registered class is delivered, whatever
 * the event contains.
 */
final class ActivationFinishListener extends EventListener<WifiEvent>
{

    final ActivationActivity activity;

    ActivationFinishListener(ActivationActivity activationactivity, Class class1)
    {
        super(class1);
        activity = activationactivity;
    }

    public final void onEvent(WifiEvent wifievent)
    {
        DebugLog.debug("OM.ActivationActivity", "finish()");
        activity.finish();
    }
}
