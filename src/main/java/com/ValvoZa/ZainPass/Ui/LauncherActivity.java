/*
 * Starts the dashboard from onResume rather than onCreate, then finishes, so the launcher closes
 * at once and does not stay on the back stack.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.Activity;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Dummy activity class that starts the {@link MainDashboardActivity}.
 */

public class LauncherActivity extends Activity {
    private final String logTag = "OM.LauncherActivity";
    
    protected void onResume() {
        DebugLog.i(logTag, "onResume, starting MainDashboardActivity");
        super.onResume();
        startActivity(new Intent(this, MainDashboardActivity.class));
        finish();
    }
}
