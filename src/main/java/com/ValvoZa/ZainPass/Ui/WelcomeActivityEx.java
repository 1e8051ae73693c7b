/*
 * Welcome screen offering four choices: activate with a code, activate later through default
 * provisioning, activate by email once the internet is reachable, or view the privacy policy.
 * activationState is set just before each alert so that onClickOk, the ConfirmListener callback,
 * knows which follow-up to run. The email path runs an asynchronous internet test whose result
 * arrives in onInternetStatusCallback and is handed to welcomeHandler as message 1 or 2. A local
 * broadcast receiver for provisioning updates is registered only between onResume and onPause.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.Roboto.RobotoButtonView;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.View.LoadingDialog;
import com.ValvoZa.ZainPass.Ui.dialog.AlertHelper;
import com.ValvoZa.ZainPass.Ui.dialog.AlertType;
import com.ValvoZa.ZainPass.Ui.dialog.ConfirmListener;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Util.ConnectionStatus;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.InternetStatusChecker;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.InternetStatusCallback;
import com.ValvoZa.ZainPass.config.ConfigManager;

public class WelcomeActivityEx extends BaseActivity implements View.OnClickListener, ConfirmListener, InternetStatusCallback {

    /**
     * Built in onCreate on the support fragment manager; every alert and progress message in this
     * class is shown through it.
     */
    AlertHelper dialogManager;
    LoadingDialog progressDialog;

    /**
     * Records which alert is showing; onClickOk switches on it, so it must be set before each
     * showOkAlert.
     */
    WelcomeState activationState;
    private WelcomeHandler welcomeHandler;
    /**
     * Shared checker from getIntance; this activity registers as its callback just before each
     * test and unregisters after each result.
     */
    private InternetStatusChecker connectionChecker;

    private Button activateCodeButton;
    private RobotoButtonView activateEmailButton;
    private RobotoButtonView activateLaterButton;

    private RobotoButtonView privacyPolicyButton;

    /**
     * Listens for the Provision action, and only while the activity is resumed.
     */
    BroadcastReceiver provisionReceiver = new WelcomeProvisionReceiver(this);
    /**
     * Starts no activity: it sets the state to NO_INTERNET and shows a connection-error alert,
     * whose OK then does nothing further.
     */
    final void launchCertificateActivity() {
          final String title1 = getString(R.string.client_conn_error);
          final String msg1 = getString(R.string.conn_error_msg);
          activationState = WelcomeState.NO_INTERNET;
          dialogManager.showOkAlert(title1, msg1, true, AlertType.ERROR);
        
    }

    /**
     * finish only schedules the close, so the dashboard can still be started from this same
     * instance.
     */
    static void openDashboard(WelcomeActivityEx activity) {
        activity.finish();
        Intent intent = new Intent(activity.getApplicationContext(), MainDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the activation browser on the activation server URL from ConfigManager; CLEAR_TOP reuses an
     * existing browser instance instead of stacking another.
     */
    static void openActivationBrowser(WelcomeActivityEx activity) {
        Intent intent = new Intent(activity, ActivationBrowser.class);
        intent.putExtra("ACTIVATION_URL",
                ConfigManager.getInstance(activity.getApplicationContext()).getActivationServerURL());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked on every click, but only the email button uses it; either an MDS
        // or a Wi-Fi connection counts.
        final ConnectionManager mConnectionManager = ConnectionManager.getInstance(getApplicationContext());

        boolean isConnected = false;
        if (mConnectionManager.isMdsConnected() || mConnectionManager.isWifiConnected()) {
            isConnected = true;
            DebugLog.info("OM.WelcomeActivityEx", "connected!");
        }
        if (v.equals(activateCodeButton)) {
            DebugLog.ui("OM.WelcomeActivityEx", "activate");
            Intent intent = new Intent(this, ActivationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v.equals(activateLaterButton)) {

            DebugLog.ui("OM.WelcomeActivityEx", "activate later");
            // check if default activation is already in progress
            final ProvisionManager ptm = ProvisionManager.getInstance(getApplicationContext());
            // If a configuration or provisioning run is already in progress, the LOADING alert is
            // shown and its OK closes the screen; otherwise the DEFAULT_ACTIVATE alert is shown
            // and its OK starts the default activation load.
            ProvisionStatus provisionStatus = ptm.getLastProvisionStatus();
            // check for already running provisioning operation
            if (provisionStatus == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS
                    || provisionStatus == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) {
                DebugLog.info("OM.WelcomeActivityEx", "Provisioning operation is in progress");
                activationState = WelcomeState.LOADING;
                final String title = getString(R.string.client_configure_state);
                final String msg = getString(R.string.client_configure_msg);
                dialogManager.showOkAlert(title, msg, false, AlertType.INFO);
            } else {
                // notify user
                activationState = WelcomeState.DEFAULT_ACTIVATE;
                final String title = getString(R.string.app_name);
                // The app name fills the placeholder in activation_notification; for example, the
                // format "Activate %s later" with the name X gives "Activate X later".
                String msg = String.format(getResources().getString(R.string.activation_notification), getResources().getString(R.string.app_name));
                dialogManager.showOkAlert(title, msg, false, AlertType.INFO);
            }

        } else if (v.equals(activateEmailButton)) {
            if (!isConnected) {
                // When offline, the error alert is shown without running the internet test.
                launchCertificateActivity();
            } else {
                progressDialog.show();
                // The callback is registered before the test starts, so its result is not missed.
                connectionChecker.registerCallback(this);
                connectionChecker.testConnection(getApplicationContext(), 2);
            }
        } else if (v.equals(privacyPolicyButton)) {

            String url = getResources().getString(R.string.privacy_policy_link_url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

        }
    }

    @Override
    public void onClickOk() {
      

        // DEFAULT_ACTIVATE shows a progress message and runs WelcomeLoadTask on a new thread, off
        // the UI thread. NO_INTERNET leaves the user on this screen. LOADING falls through to
        // default, which finishes the activity and sends the task to the back.
        switch (activationState) {

            case DEFAULT_ACTIVATE:
                final String title = getString(R.string.client_configure_state);
                final String msg = getString(R.string.client_configure_msg);
                dialogManager.showProgressMessage(title, msg, false);
                new Thread(new WelcomeLoadTask(WelcomeActivityEx.this)).start();
                break;

            case NO_INTERNET:
                break;

            case LOADING:

            default:
                finish();
                moveTaskToBack(true);
                break;
        }
      
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_ex_activity);

        // This needs the fragment manager, so it is created after super.onCreate and before any
        // click can show an alert.
        dialogManager = new AlertHelper(getSupportFragmentManager());

        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        // The layout must provide these four ids as RobotoButtonView views; a missing one makes
        // setOnClickListener below throw.
        activateCodeButton = (RobotoButtonView) findViewById(R.id.btn_activateCode);
        activateLaterButton = (RobotoButtonView) findViewById(R.id.btn_activate_later);
        activateEmailButton = (RobotoButtonView) findViewById(R.id.btn_activateEmail);
        privacyPolicyButton = (RobotoButtonView) findViewById(R.id.btn_privacyPolicy);

        activateCodeButton.setOnClickListener(this);
        activateEmailButton.setOnClickListener(this);
        activateLaterButton.setOnClickListener(this);
        privacyPolicyButton.setOnClickListener(this);

        actionBar.showSettingsMenu(true);

        welcomeHandler = new WelcomeHandler(this, (byte) 0);
        connectionChecker = InternetStatusChecker.getIntance();

        progressDialog = new LoadingDialog(this);

    }

    @Override
    public void onInternetStatusCallback(ConnectionStatus status, int reqCode) {
      
        // Only CONNECTED sends message 1; every other status sends 2.
        if (status == ConnectionStatus.CONNECTED) {
            welcomeHandler.sendEmptyMessage(1);
        } else {
            welcomeHandler.sendEmptyMessage(2);
        }
        // Unregistering after each result means the next email tap must register again, as onClick
        // does.
        connectionChecker.unregistercallback();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // moveTaskToBack(true) sends the whole task to the background; its result is only
            // logged, and the key still goes to the default handling below.
            DebugLog.info("OM.WelcomeActivityEx", "moveTaskToBack returned " + moveTaskToBack(true));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is not left registered while
        // the activity is paused.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.provisionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register listener for provision notification
        final IntentFilter intf = new IntentFilter();
        // Broadcasts must use this exact action and be sent through LocalBroadcastManager to reach
        // provisionReceiver.
        intf.addAction("com.ValvoZa.ZainPass.intent.Provision");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.provisionReceiver, intf);
    }

 

}
