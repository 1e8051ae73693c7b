/*
 * A Handler whose restart method queues a RestartRunnable on this handler's Looper instead of
 * running it inline.
 */
package com.ValvoZa.ZainPass.Util;

import android.os.Handler;

final class RestartHandler extends Handler
{
    final App app;

    RestartHandler(App app)
    {
        this.app = app;
    }

    public final void restart()
    {
        post(new RestartRunnable(app));
    }

}
