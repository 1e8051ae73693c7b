/*
 * An uncaught-exception handler that appends a crash record to a stack-trace file on external
 * storage, then passes the exception on to the handler it wraps. Each record holds the time, the
 * process and thread ids, an app description and the full stack trace.
 */
package com.ValvoZa.ZainPass.Util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * crash handler write the crash in the stacktrace
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler pDefaultHandler)
    {
        defaultHandler = pDefaultHandler;
    }

    /**
     * Captures printStackTrace output as a string by printing through a PrintWriter over a
     * StringWriter.
     */
    public static String getStackTrace(Throwable throwable)
    {
        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        String stackTrace = writer.toString();
        printWriter.close();

        return stackTrace;
    }

    @Override
    public final
    void uncaughtException(Thread t, Throwable e)
    {
        try
        {
            // Logging is closed before anything else. Any failure while writing the record is
            // caught below, so the wrapped handler still runs.
            DebugLog.close();

            final String stackTrace = getStackTrace(e);

            final File ivDir = new File(StoragePaths.omDir);
            if (ivDir.exists() == false)
                ivDir.mkdirs();

            final AppFile stacktrace1 = new AppFile(StoragePaths.stackTrace1Path);
            final FileWriter out = new FileWriter(stacktrace1, true);
            out.write(new Date() + "\n");
            out.write(String.format("pid=%d thread=%d\n", android.os.Process.myPid(), Thread.currentThread().getId()));
            out.write(AppInfo.getDescription() + '\n');
            out.write(stackTrace);
            out.close();

            // move the file aside once it grows too large
            if (stacktrace1.length() > (50 * 1000))
            {
                // This runs only past 50 * 1000 = 50,000 bytes and is checked after the write. The
                // record that crosses the limit moves with the renamed file, and the next crash's
                // append starts a new file.
                stacktrace1.renameTo(new File(StoragePaths.stackTrace2Path));
            }
        }
        catch (Exception ex)
        {
            Log.e("OM.AcmeExceptionhandler", ex.getMessage());
        }
        defaultHandler.uncaughtException(t, e);
        t.getThreadGroup().destroy();
    }
}
