/*
 * Fixed locations under external storage, resolved once when the class loads. They are a working
 * directory that holds the crash stack-trace files and an import folder, a zip path beside it, and
 * resource directories.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;

public final class StoragePaths
{

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    private static String sdAppDir = "";

    public static final String omDir = externalStorageDir + "OM" + "/";

    public static final String omZipPath = externalStorageDir + "OM.zip";

    public static final String importDir = omDir + "Import" + "/";

    public static final String stackTrace1Path = omDir +  "stacktrace_1.txt";

    public static final String stackTrace2Path = omDir +  "stacktrace_2.txt";

    public final static String resDir = externalStorageDir + "res" + "/";

    public final static String rawDir = resDir + "raw" + "/";

    public static String appName = "AcmeLink";

    public static String getSdAppDirPath(Context context)
    {
        String applicationPackage = context.getPackageName();
        // The package name is compared case-insensitively with two known names, each mapped to its
        // own directory. Any other package leaves sdAppDir as it was, so the last value set is
        // returned.
        if (applicationPackage.toLowerCase(Locale.ENGLISH).equals("com.ipass.openmobile"))
        {
            sdAppDir = externalStorageDir + "Acme" + "/";
        }
        else if (applicationPackage.toLowerCase(Locale.ENGLISH).equals("de.telekom.wifimobilize"))
        {
            sdAppDir = externalStorageDir + "Globex" + "/";
        }
        return sdAppDir;
    }

}
