/*
 * Imports the usage database off the UI thread through AsyncTask, then shows a toast with the
 * imported counts on the UI thread.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ValvoZa.ZainPass.Wlan.ConnectionManager;

final class ImportDbTask extends AsyncTask {

    final DebugActivity activity;

    private int dbCounts[];

    ImportDbTask(DebugActivity activity) {
        this.activity = activity;
    }

    protected Object doInBackground(Object... params) {
        // The array from importDb must hold at least two counts, shown as usage_by_app and then
        // usage_by_network; for example, {4,1} gives 4 and 1.
        dbCounts = ConnectionManager.getInstance(activity.getApplicationContext()).getUsageHelper().importDb();
        return null;
    }

    protected void onPostExecute(Object result) {
        Toast.makeText(activity, String.format("Imported\n%d usage_by_app\n%d usage_by_network", new Object[]{
            Integer.valueOf(dbCounts[0]), Integer.valueOf(dbCounts[1])
        }), Toast.LENGTH_LONG).show();
        super.onPostExecute(result);
    }

}
