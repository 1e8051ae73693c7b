package com.ValvoZa.ZainPass.Ui;

import android.os.AsyncTask;

import com.ValvoZa.ZainPass.Update.DownloadState;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Loads the bundled default profile ("activate later") off the UI thread and reports whether the
 * bundle was installed.
 */
final class DatabaseLoadTask extends AsyncTask<ProvisionManager, Void, Boolean> {
    private final TaskCompleteListener<Boolean> listener;

    DatabaseLoadTask(TaskCompleteListener<Boolean> listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(ProvisionManager... managers) {
        managers[0].loadFromBundle();
        DownloadState state = managers[0].getBundleState();
        DebugLog.i("OM.DatabaseLoadTask", "bundle state: " + state);
        return Boolean.valueOf(state == DownloadState.SUCEEDED);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onTaskComplete(result);
    }
}
