/*
 * A Thread whose constructor installs a CrashHandler as the process-wide default handler, chaining
 * to the previous default.
 */
package com.ValvoZa.ZainPass.Util;

public final class ExceptionThread extends Thread
{
    public ExceptionThread(Runnable runnable)
    {
        super(runnable);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }
}
