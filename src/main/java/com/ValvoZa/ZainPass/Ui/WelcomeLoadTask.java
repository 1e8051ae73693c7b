/*
 * Runnable that asks the provisioning manager to load from the bundle, using the welcome screen
 * only to get the application context; it starts no thread of its own.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Update.ProvisionManager;

final class WelcomeLoadTask implements Runnable
{
    final WelcomeActivityEx activity;

    WelcomeLoadTask(WelcomeActivityEx activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        ProvisionManager.getInstance(activity.getApplicationContext()).loadFromBundle();
    }
}
