/*
 * Exports the usage database off the UI thread through AsyncTask, then shows a toast on the UI
 * thread with the counts that dumpDb returns.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ValvoZa.ZainPass.Wlan.ConnectionManager;

final class ExportDbTask extends AsyncTask {

    final DebugActivity activity;

    private int dbCounts[];

    ExportDbTask(DebugActivity activity) {
        this.activity = activity;
    }

    protected Object doInBackground(Object... params) {
        // The array from dumpDb must hold at least three counts, read as usage_by_app,
        // usage_by_network and recent_connections; for example, {5,3,2} prints 5, 3 and 2 on those
        // lines.
        dbCounts = ConnectionManager.getInstance(activity.getApplicationContext()).getUsageHelper().dumpDb();
        return null;
    }

    protected void onPostExecute(Object result) {
        Toast.makeText(activity, String.format("Exported\n%d usage_by_app\n%d usage_by_network\n%d recent_connections", new Object[]{
            Integer.valueOf(dbCounts[0]), Integer.valueOf(dbCounts[1]), Integer.valueOf(dbCounts[2])
        }), Toast.LENGTH_LONG).show();
        super.onPostExecute(result);
    }

}
