package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.View.LoadingDialog;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Welcome screen of a client that is not activated: activate with a code (ActivationActivity),
 * or activate later with the bundled profile, and a link to the privacy policy. The result of the
 * bundled activation arrives as the provisioning broadcast.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    private static final String TAG = "OM.WelcomeActivity";
    String welcomeUrl;
    private Button activateButton;
    private Button activateLaterButton;
    private LoadingDialog progressDialog;

    private final BroadcastReceiver provisionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProvisionMessageParceable message = (ProvisionMessageParceable) intent
                    .getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
            if (message == null || message.getOperationState() != ProvisionStep.PROVISION_COMPLETED) {
                return;
            }
            onProvisionCompleted(message.getResult());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        actionBar = new ActionBarView(this);
        layout.addView(actionBar);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(24);
        title.setPadding(16, 32, 16, 32);
        layout.addView(title);
        activateButton = new Button(this);
        activateButton.setText(R.string.welcome_activate_code);
        activateButton.setOnClickListener(this);
        layout.addView(activateButton);
        activateLaterButton = new Button(this);
        activateLaterButton.setText(R.string.welcome_activate_later);
        activateLaterButton.setOnClickListener(this);
        layout.addView(activateLaterButton);
        TextView link = new TextView(this);
        link.setText(R.string.privacy_policy);
        link.setPadding(16, 32, 16, 16);
        link.setOnClickListener(new WelcomeLinkClickListener(this));
        layout.addView(link);
        setContentView(layout);

        actionBar.showSettingsMenu(true);
        welcomeUrl = getString(R.string.privacy_policy_link_url);
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(provisionReceiver,
                new IntentFilter("com.ValvoZa.ZainPass.intent.Provision"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(provisionReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == activateButton) {
            DebugLog.ui(TAG, "activate");
            Intent intent = new Intent(this, ActivationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == activateLaterButton) {
            DebugLog.ui(TAG, "activate later");
            ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext()).getLastProvisionStatus();
            if (status == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS
                    || status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) {
                // Already provisioning: the user can only wait, and OK leaves the app.
                new AlertDialog.Builder(this).setTitle(R.string.client_configure_state)
                        .setMessage(R.string.client_configure_msg)
                        .setPositiveButton(R.string.Ok, new WelcomeCloseListener(this)).setCancelable(false).show();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setMessage(getString(R.string.activation_notification, getString(R.string.app_name)))
                        .setPositiveButton(R.string.Ok, this).setNegativeButton(R.string.Cancel, null).show();
            }
        }
    }

    /**
     * OK on the activate-later notice: the bundled profile is loaded on its own thread.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProvisionManager.getInstance(getApplicationContext()).loadFromBundle();
            }
        }).start();
    }

    final void onProvisionCompleted(ProvisionResult result) {
        DebugLog.i(TAG, "completed with result: " + result);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == ProvisionResult.ACCURIS_REGISTRATION_SUCCESSFUL) {
            return;
        }
        if (result == ProvisionResult.SUCCESS) {
            finish();
            Intent intent = new Intent(getApplicationContext(), MainDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.default_activation_err_title)
                    .setMessage(getString(R.string.client_package_corrupt, getString(R.string.app_name)))
                    .setPositiveButton(R.string.Ok, new WelcomeExitListener(this)).setCancelable(false).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves the app; the welcome screen stays for the next start.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
