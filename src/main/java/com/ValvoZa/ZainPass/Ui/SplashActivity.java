/*
 * Shows the full-screen splash with no title bar, listens for local provisioning broadcasts only
 * while resumed, and hands off to the dashboard. onCreate builds an ActivationPresenter and a
 * SplashTimeoutHandler, and each onPostResume sends message 0 to that handler. The static
 * isRegistered flag, set by markRegistered, goes to the dashboard as the IS_REGISTERED extra.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.dialog.ActivationPresenter;
import com.ValvoZa.ZainPass.Ui.dialog.ConfirmListener;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.App;

public class SplashActivity extends BaseActivity implements ConfirmListener {

    static int startupPhase = 1;
    /**
     * Static, so it outlives this instance; the code here only ever sets it to true.
     */
    static boolean isRegistered = false;
    ActivationPresenter pagerAdapter;
    BroadcastReceiver provisionReceiver = new SplashProvisionReceiver(this);

    private SplashTimeoutHandler splashHandler;

    /**
     * Finishes the splash, then starts the dashboard with FLAG_ACTIVITY_CLEAR_TOP and the current
     * registration flag.
     */
    static void launchDashboard(SplashActivity activity) {
        activity.finish();
        Intent intent = new Intent(activity.getApplicationContext(), MainDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_REGISTERED", isRegistered);
        activity.startActivity(intent);
    }

    static String getServiceName() {
        return ProvisionManager.getInstance(App.getContext()).accurisGetServiceName();
    }

    static String getProductUrl() {
        return ProvisionManager.getInstance(App.getContext()).accurisGetProductUrl();
    }

    /**
     * Always returns true.
     */
    static boolean markRegistered() {
        isRegistered = true;
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    @Override
    public void onClickOk() {
        // Send the app to the background
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // turn full screen
        setFullscreen();
        setNoTitle();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_activity);
        pagerAdapter = new ActivationPresenter(getSupportFragmentManager(), this);
        splashHandler = new SplashTimeoutHandler(this, pagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume, so broadcasts are only received while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(App.getContext())
                .unregisterReceiver(provisionReceiver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume, so the handler gets message 0 each time the screen returns.
        splashHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Context appContext = App.getContext();
        // Listen for provisioning broadcasts
        IntentFilter filter = new IntentFilter("com.ValvoZa.ZainPass.intent.Provision");
        LocalBroadcastManager.getInstance(appContext)
                .registerReceiver(provisionReceiver, filter);
    }

    public void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setNoTitle() {
        // Repeats the no-title request that setFullscreen already makes.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
