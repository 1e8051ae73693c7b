/*
 * Handles choices from the debug menu: it exports or imports the database on a background task, or
 * clears or consolidates usage data directly.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Util.DateUtils;

final class DebugMenuListener implements android.content.DialogInterface.OnClickListener
{
    final DebugActivity activity;

    DebugMenuListener(DebugActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        // While an import or export task is running, every menu choice, clear and consolidate
        // included, is refused with a toast.
        if(activity.dbTask != null && activity.dbTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Toast.makeText(activity, "Import/export already in progress", Toast.LENGTH_SHORT).show();
            return;
        }
        switch(i)
        {
            case 0:
                // The task is kept in dbTask so the guard above can see that it is running.
                activity.dbTask = (new ExportDbTask(activity)).execute();
                break;
            case 1:
                activity.dbTask = (new ImportDbTask(activity)).execute();
                break;
            case 2:
                ConnectionManager.getInstance(activity.getApplicationContext()).getUsageHelper().clearDb();
                Toast.makeText(activity, "DB cleared", Toast.LENGTH_LONG).show();
                break;
            case 3:
                // Consolidation uses the current date string from DateUtils; any index other than
                // 0 to 3 does nothing.
                ConnectionManager.getInstance(activity.getApplicationContext()).getUsageHelper().consolidate(DateUtils.getCurrentDateString());
                Toast.makeText(activity, "DB consolidated", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
