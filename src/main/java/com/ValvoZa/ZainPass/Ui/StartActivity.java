package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValvoZa.ZainPass.EventMgr.ErrorEvent;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.GenericEvent;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Start screen shown while the first launch is set up. On a first launch it starts the
 * first-launch event actions (the ErrorEvent the event-action manager waits for) and stays until
 * they are done (GenericEvent); provisioning being applied (TimerEvent) also ends it. It then opens
 * the dashboard, or, with RETURN_TO_PREV_ACTIVITY, just closes to the screen below.
 */
public class StartActivity extends BaseActivity {

    private static final String TAG = "OM.StartActivity";
    private StartEventListener startListener;
    private StartFinishListener finishListener;
    private boolean returnToPrevious;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        layout.addView(new ProgressBar(this));
        setContentView(layout);

        returnToPrevious = getIntent().getBooleanExtra("RETURN_TO_PREV_ACTIVITY", false);
        startListener = new StartEventListener(this, (Class) GenericEvent.class);
        finishListener = new StartFinishListener(this, TimerEvent.class);
        EventManager.getInstance().attachListener(startListener);
        EventManager.getInstance().attachListener(finishListener);
        new Handler().post(new StartInitRunnable(this));
    }

    @Override
    protected void onDestroy() {
        EventManager.getInstance().detachListener(startListener);
        EventManager.getInstance().detachListener(finishListener);
        super.onDestroy();
    }

    /**
     * A first launch runs the first-launch event actions; otherwise there is nothing to wait for.
     */
    static void runInitialization(StartActivity activity) {
        if (App.isFirstLaunch()) {
            DebugLog.i(TAG, "running first launch actions");
            EventManager.getInstance().dispatchEvent(new ErrorEvent(), 4);
        } else {
            activity.onStartEvent();
        }
    }

    /**
     * The first-launch actions are done.
     */
    final void onStartEvent() {
        launchNextActivity();
        finish();
    }

    final void launchNextActivity() {
        if (done) {
            return;
        }
        done = true;
        if (!returnToPrevious) {
            Intent intent = new Intent(this, MainDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IS_REGISTERED", getIntent().getBooleanExtra("IS_REGISTERED", false));
            startActivity(intent);
        }
    }
}
