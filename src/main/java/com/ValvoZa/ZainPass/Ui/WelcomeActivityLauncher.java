/*
 * Starts the welcome screen, choosing the extended variant only when the app's lower-cased package
 * name equals one fixed package name, and the plain variant otherwise.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;

public final class WelcomeActivityLauncher
{

    private Context context;

    public WelcomeActivityLauncher(Context context)
    {
        this.context = context;
    }

    public final void startActivity()
    {
        boolean isAcmeConnect = false;
        // Lower-casing makes the comparison ignore the case of the installed package name.
        String packageName = context.getPackageName().toLowerCase();
        if(packageName.equals("com.ipass.openmobile"))
        {
            DebugLog.info("OM.WelcomeActivityHelper", "is an acme connect app");
            isAcmeConnect = true;
        }
        Intent intent;
        if(isAcmeConnect)
            intent = new Intent(context, WelcomeActivityEx.class);
        else
            intent = new Intent(context, WelcomeActivity.class);
        // NO_HISTORY keeps the welcome screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
}
