/*
 * Logs a restart notice, then kills the current process through its own pid.
 */
package com.ValvoZa.ZainPass.Util;

final class RestartRunnable implements Runnable
{
    final App app;

    RestartRunnable(App app)
    {
        this.app = app;
    }

    @Override
    public final void run()
    {
        DebugLog.info("OM.App", "RESTARTING...");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
