/*
 * Closes the activation screen when an event of the registered class arrives; only the arrival
 * matters, the event's contents are ignored, and the event class is passed through to the base
 * listener.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.WifiEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ActivationFinishListener extends EventListener<WifiEvent>
{

    final ActivationActivity activity;

    ActivationFinishListener(ActivationActivity activity, Class eventClass)
    {
        super(eventClass);
        this.activity = activity;
    }

    public final void onEvent(WifiEvent event)
    {
        DebugLog.debug("OM.ActivationActivity", "finish()");
        activity.finish();
    }
}
