package com.ValvoZa.ZainPass.Util;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.GenericEvent;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

/**
 * One-shot listener for the first launch event.
 */
final class FirstLaunchListener extends EventListener<GenericEvent>
{
    final App app;

    FirstLaunchListener(App app, Class<GenericEvent> cls)
    {
        super(cls);

        this.app = app;
    }

    @Override
    public final void onEvent(GenericEvent event)
    {
        // one shot
        EventManager.getInstance().detachListener(this);
        app.migrateData();
        // The first launch is marked done only after the data migration has run, and before the
        // SSID set is loaded.
        ApplicationPrefs.getInstance(App.getContext()).setFirstLaunchDone();
        App.loadSsidSet();

    }

}
