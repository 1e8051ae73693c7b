/*
 * Runs the main dashboard screen, which shows the current Wi-Fi or mobile connection, a data usage
 * meter, a hotspot finder button and a speed test button. onResume chooses one of four paths: a
 * first-launch start screen, an activation welcome screen, a waiting splash, or the normal screen.
 * Only the normal screen registers this activity as the ConnectionManager status callback,
 * subscribes to RSSI events and refreshes status and usage. Status callbacks are posted to a
 * DashboardHandler as message 4, and ACTION_DATA_UPDATED broadcasts go to a DashboardReceiver.
 * updateConnectionStatus folds the manager's Wi-Fi, auth and scan state into one WifiState and
 * redraws the status view from it; while connecting it starts a ProgressUpdateRunnable thread,
 * doProgressUpdate turns a shared step counter into a percentage, and onProgressComplete clears
 * the running flag. onPause undoes the receiver, cookie sync, callback and RSSI subscription that
 * onResume set up.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.EventMgr.AlarmEvent;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.View.ConnectionState;
import com.ValvoZa.ZainPass.Ui.View.ConnectionStatusView;
import com.ValvoZa.ZainPass.Ui.View.DataUsageView;
import com.ValvoZa.ZainPass.Ui.View.UsageLevel;
import com.ValvoZa.ZainPass.Ui.dialog.ActivationPresenter;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.Measurement;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Wlan.AuthState;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.FalsePositiveHandler;
import com.ValvoZa.ZainPass.Wlan.RssiChangedEvent;
import com.ValvoZa.ZainPass.Wlan.StatusListener;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.IconCache;
import com.ValvoZa.ZainPass.broadcast.EventBus;
import com.ValvoZa.ZainPass.usage.DateUtil;
import com.ValvoZa.ZainPass.usage.IntentActions;
import com.ValvoZa.ZainPass.Update.ProfileArchive;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own dashboard views and as the StatusListener that
 * ConnectionManager calls back while the normal screen is showing.
 */
public class MainDashboardActivity extends BaseActivity implements View.OnClickListener, StatusListener
{

	ArrayList pendingList = new ArrayList();
    private ConnectionManager wlanManager;
    private App app;
    private DataUsageView dataUsageView;
    /**
     * Set once in onCreate from ApplicationPrefs: 1 for pre-Froyo, 2 for Wi-Fi only, 3 otherwise;
     * updateDataUsage only draws for 2 and 3.
     */
    private int dataMode;
    private ImageView findHotspotsButton;
    private ConnectionStatusView connectionStatusView;
    private Button speedTestButton;
    /**
     * Read from the launching intent's IS_REGISTERED extra in onCreate and cleared by onResume
     * after the registration success dialog is shown, so the dialog appears at most once per
     * intent.
     */
    private boolean registered;
    /**
     * Set by doProgressUpdate when an early step finds no association, and cleared at step 17, so
     * the steps in between advance once a second.
     */
    private boolean waitingForAssociation;
    static int progressTicks = 0;
    boolean progressRunning;
    /**
     * Static, so the step is shared by every instance; updateConnectionStatus resets it to 0 each
     * time it starts a new progress thread.
     */
    private static int progressStep;
    /**
     * Set to true when the authenticated state is drawn; doProgressUpdate reads it to jump the bar
     * to 90 and then 100 percent.
     */
    boolean authenticated;
    boolean online;
    ProgressBar connectionProgress;
    /**
     * Cached quality for the connected network; the connected cases compute it from the RSSI only
     * while it is null and otherwise reuse the held value.
     */
    UsageLevel signalQuality = null;
    private TextView lastUpdateText;
    /** The last profile update as ApplicationPrefs formats it; set by updateConfigDate. */
    private static String configDate = "";


    /**
     * Subscribed to RssiChangedEvent on the EventBus only in the normal-screen branch of onResume
     * and unsubscribed in every onPause.
     */
    private RssiListener rssiListener = new RssiListener(this, (byte) 0);

    /**
     * Looks up the network's SSID in the latest scan list and maps the matching entry's signal
     * level to a quality. A null or empty list, a null network or SSID, or no match all give
     * AVERAGE, so the status view always has a value to show.
     */
    private UsageLevel getSignalQualityForNetwork(WifiNetwork network)
    {

        List<WifiNetwork> scanResults = wlanManager.getScanList();
        if (scanResults != null)
        {
            if (scanResults.size() != 0)
            {
                for (WifiNetwork scanResult : scanResults)
                {
                    // The first scan entry with an equal SSID wins, so when several access points
                    // share the SSID only the first one's level is used.
                    if (network != null && network.ssid != null && scanResult.ssid.equals(network.ssid))
                    {
                        return signalQualityFromRssi(scanResult.signalLevel);
                    }
                }
            }
        }

        return UsageLevel.AVERAGE;
    }

    /**
     * Enables the speed test button only when the caller reports a usable connection and the
     * configuration allows manual quality tests; otherwise it disables it. Each call also swaps
     * the left drawable to the matching enabled or disabled icon, and nothing happens when the
     * button has not been bound yet.
     */
    private void updateSpeedTestButton(boolean usageAvailable)
    {
        Context c = App.getContext();
        if (speedTestButton != null)
        {
            // a client might not always have manual quality test capability
            boolean manualTestEnabled = ConfigManager.getInstance(c).isManualQualityTestAllowed();
            Drawable image = null;
            if (usageAvailable && manualTestEnabled)
            {
                image = getResources().getDrawable(R.drawable.icon_speedtest);
                speedTestButton.setEnabled(true);
            }
            else
            {
                image = getResources().getDrawable(R.drawable.icon_speedtest_disabled);
                speedTestButton.setEnabled(false);
            }
            speedTestButton.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        }
    }



    /**
     * Maps an RSSI in dBm to three levels: -64 or above is HIGH, strictly between -78 and -64 is
     * AVERAGE, and -78 or below is LOW. For example, -70 gives AVERAGE and -78 gives LOW.
     */
    static UsageLevel signalQualityFromRssi(int rssi)
    {
        if (rssi >= -64)
        {
            return UsageLevel.HIGH;
        }

        // Reached only when rssi is below -64, so the upper bound here always holds and the split
        // is really at -78.
        return (rssi > -78 && rssi < -64)
                ? UsageLevel.AVERAGE : UsageLevel.LOW;
    }

    /**
     * Receives message 4 from onConnectionMgrStatusNotify, so status callbacks are handled through
     * this handler instead of directly in the callback.
     */
    Handler handler = new DashboardHandler(this);

    /**
     * Registered in onResume for IntentActions.ACTION_DATA_UPDATED and unregistered in onPause.
     */
    private BroadcastReceiver connectionReceiver = new DashboardReceiver(this);

    /**
     * Pulls the current Measurement from IntentActions and draws it for the current month.
     * Wi-Fi-only mode (2) passes the measurement's start and end times, mode 3 passes the total
     * bytes of its end and start locations, and pre-Froyo mode (1) leaves the view unchanged.
     */
    final void updateDataUsage()
    {
        IntentActions connectionManager = IntentActions.getInstance(this);
        Measurement data = connectionManager.getData();
        if (dataMode == 2)
        {
            dataUsageView.setWifiUsageData(DateUtil.getCurrentMonth(), data.startTime, data.endTime);
        }
        else if (dataMode == 3)
        {
            dataUsageView.setUsageData(DateUtil.getCurrentMonth(), data.endLocation.getTotalBytes(),
                    data.startLocation.getTotalBytes());
        }
    }

    /**
     * Derives one WifiState in three tiers and then redraws the status view for it. Wi-Fi off
     * gives a disabled state; Wi-Fi connected or connecting gives a state from the auth state;
     * otherwise an empty scan list gives a no-networks state and a non-empty one gives
     * networks-available. Each tier picks the MDS variant when isMdsConnected is true.
     */
    final void updateConnectionStatus()
    {
        WifiState wifiState = null;

        if (!wlanManager.isWifiEnabled())
        {
            wifiState = wlanManager.isMdsConnected() ? WifiState.MDS_WIFI_DISABLED : WifiState.WIFI_DISABLED;
        }
        else if ((wlanManager.isWifiConnected() || wlanManager.isWifiConnecting()))
        {
           // UNAUTHENTICATED_ASSOCIATED and AUTHENTICATED map to their connected states, and every
           // other auth state counts as still connecting.
           wifiState = wlanManager.getAuthState() == AuthState.UNAUTHENTICATED_ASSOCIATED ?
                    WifiState.WIFI_CONNECTED_NOT_AUTHENTICATED : (wlanManager.getAuthState() == AuthState.AUTHENTICATED ?
                    WifiState.WIFI_CONNECTED_AUTHENTICATED :  WifiState.WIFI_CONNECTING);

        }
        else
        {
            // Reached only when Wi-Fi is on but neither connected nor connecting, so the scan list
            // decides between the no-networks and networks-available states.
            if (wlanManager.getScanList().size() == 0)
            {
                wifiState = wlanManager.isMdsConnected() ? WifiState.MDS_WIFI_NO_NETWORKS : WifiState.WIFI_NO_NETWORKS;
            }
            else
            {
                wifiState = wlanManager.isMdsConnected() ? WifiState.MDS_WIFI_NETWORKS_AVAILABLE : WifiState.WIFI_NETWORKS_AVAILABLE;
            }
        }

        // Only the WIFI_DISABLED case uses this variable; the other cases pass the network type
        // literally.
        String networkType = "";
        switch (wifiState)
        {
            case WIFI_DISABLED:

                online = false;
                connectionStatusView.setStatus(getString(R.string.wifi_disabled));
                connectionStatusView.showAction(getString(R.string.tap_to_turn_on_wifi));
                networkType = "wifi";
                connectionStatusView.showNetworkStatus(ConnectionState.OFFLINE, networkType);
                updateSpeedTestButton(false);
                break;

            // The MDS cases report the status as ONLINE over "mobile" and enable the speed test,
            // while their plain Wi-Fi counterparts report OFFLINE over "wifi" and disable it.
            case MDS_WIFI_DISABLED:
                online = false;
                connectionStatusView.setStatus(getString(R.string.mds_wifi_disabled));
                connectionStatusView.showAction(getString(R.string.tap_to_turn_on_wifi));
                connectionStatusView.showNetworkStatus(ConnectionState.ONLINE, "mobile");
                updateSpeedTestButton(true);
                break;
            case WIFI_NO_NETWORKS:
                online = false;
                connectionStatusView.setStatus(getString(R.string.wifi_no_networks));
                connectionStatusView.showAction(getString(R.string.tap_to_connect));
                connectionStatusView.showNetworkStatus(ConnectionState.OFFLINE, "wifi");
                updateSpeedTestButton(false);
                break;
            case MDS_WIFI_NO_NETWORKS:
                online = false;
                connectionStatusView.setStatus(getString(R.string.mds_wifi_no_networks));
                connectionStatusView.showAction(getString(R.string.tap_to_connect_wifi));
                connectionStatusView.showNetworkStatus(ConnectionState.ONLINE, "mobile");
                updateSpeedTestButton(true);
                break;
            case WIFI_NETWORKS_AVAILABLE:
                online = false;
                connectionStatusView.setStatus(getString(R.string.wifi_networks_available));
                connectionStatusView.showAction(getString(R.string.tap_to_connect));
                connectionStatusView.showNetworkStatus(ConnectionState.OFFLINE, "wifi");
                updateSpeedTestButton(false);
                break;
            case MDS_WIFI_NETWORKS_AVAILABLE:
                online = false;
                connectionStatusView.setStatus(getString(R.string.mds_wifi_networks_available));
                connectionStatusView.showAction(getString(R.string.tap_to_connect));
                connectionStatusView.showNetworkStatus(ConnectionState.ONLINE, "mobile");
                updateSpeedTestButton(true);
                break;
            case WIFI_CONNECTING:
                // Only one progress thread runs at a time: the flag is set here and cleared by
                // onProgressComplete, so repeated redraws while connecting don't start more
                // threads.
                if (progressRunning == false)
                {
                    connectionProgress.setVisibility(View.VISIBLE);
                    progressTicks = 0;
                    progressStep = 0;
                    progressRunning = true;
                    online = true;

                    DebugLog.info("OM.MainDashboardActivity", "starting progress bar");
                    Thread progressThread = new Thread(new ProgressUpdateRunnable(this));
                    progressThread.start();
                }

                connectionStatusView.setStatus(getString(R.string.nl_connecting_to));
                WifiNetwork lastConnectNetwork = wlanManager.getConnectingNetwork();
                Bitmap bitmap;
                // For a network that FalsePositiveHandler flags, the icon is requested with an
                // empty key instead of the network's directory id.
                if (FalsePositiveHandler.getInstance().isfalsepositiveNetwork(wlanManager.getConnectingNetwork()))
                {
                    bitmap = IconCache.getInstance().getBitmap(getApplicationContext(), "");
                }
                else
                {
                    bitmap = IconCache.getInstance().getBitmap(getApplicationContext(), lastConnectNetwork.getDirID());
                }

                connectionStatusView.showConnectionInfo(bitmap, wlanManager.getConnectingSsid(),
                        String.format(getString(R.string.nl_since), StringUtils.getTimeString(wlanManager.getWifiConnectingTime(), this)));
                // Connecting quality comes from the scan list entry with the same SSID, with
                // AVERAGE as the fallback.
                UsageLevel conectingQuality = getSignalQualityForNetwork(lastConnectNetwork);
                connectionStatusView.showNetworkStatus(ConnectionState.CONNECTING, "wifi");
                connectionStatusView.showSignalQuality(conectingQuality);
                updateSpeedTestButton(false);
                break;
            case WIFI_CONNECTED_NOT_AUTHENTICATED:
                online = false;
                connectionStatusView.setStatus(getString(R.string.wifi_connected_no_internet));
                connectionStatusView.showAction(getString(R.string.tap_for_more));
                connectionStatusView.showNetworkStatus(ConnectionState.ONLINE_NOT_AUTHENTICATED, "wifi");

                // The cached value is only filled when empty, so a quality already held is shown
                // again here.
                if (signalQuality == null)
                {
                    signalQuality = signalQualityFromRssi(wlanManager.getConnectedNetwork().signalLevel);
                }
                connectionStatusView.showSignalQuality(signalQuality);
                updateSpeedTestButton(false);
                break;
            case WIFI_CONNECTED_AUTHENTICATED:
                online = true;
                authenticated = true;
                connectionStatusView.setStatus(getString(R.string.wifi_connected));
                // If the current network is a no internet network
                // The wifi icon should be displayed as a default value
                if (FalsePositiveHandler.getInstance().isfalsepositiveNetwork(wlanManager.getConnectedNetwork())
                        || (wlanManager.getConnectedNetwork().isFalsePostiveNetwork()))
                {
                    bitmap = IconCache.getInstance().getBitmap(getApplicationContext(), "");
                }
                else
                {
                    bitmap = IconCache.getInstance().getBitmap(getApplicationContext(), wlanManager.getConnectedNetwork().getDirID());
                }
                connectionStatusView.showConnectionInfo(bitmap, wlanManager.getConnectedSsid(),
                        String.format(getString(R.string.nl_since), StringUtils.getTimeString(wlanManager.getWifiConnectedTime(), this)));
                connectionStatusView.showNetworkStatus(ConnectionState.ONLINE, "wifi");

                if (signalQuality == null)
                {
                    signalQuality = signalQualityFromRssi(wlanManager.getConnectedNetwork().signalLevel);
                }
                connectionStatusView.showSignalQuality(signalQuality);
                updateSpeedTestButton(true);
                break;
        }
    }

    /**
     * Advances the shared step by one and returns the progress in percent, mostly step times 5;
     * several branches sleep the calling thread for 100 ms, 1 s or 2 s to pace the bar. Once
     * progressStep is above 20 it returns 100 without changing anything. The branches are tested
     * in order, so the step-17 association check comes before every other rule.
     */
    public int doProgressUpdate()
    {
        int progress = 100;
        if (progressStep <= 20)
        {
            progressStep++;
            // Step 17 is a gate: without association the step goes back to 16, so each call
            // returns 80 until the device associates, and then 85.
            if (progressStep == 17)
            {
                waitingForAssociation = false;

                if (!wlanManager.isAssociated())
                {
                    progressStep = 16;
                    progress = (progressStep * 5);
                }
                else
                {
                    progressStep = 17;
                    progress = (progressStep * 5);
                }
            }
            else if (!authenticated && waitingForAssociation)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                progress = (progressStep * 5);
            }
            else if (progressStep < 10 && !wlanManager.isAssociated() && !authenticated)
            {
                waitingForAssociation = true;
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                progress = (progressStep * 5);
            }
            else if (authenticated && progressStep < 18)
            {
                progressStep = 18;
                progress = 90;
            }
            else if (authenticated && progressStep == 20)
            {
                progress = 100;
            }
            else if (progressStep == 1)
            {
                progress = (5);
            }
            else if (progressStep == 19)
            {
                if (!authenticated)
                {
                    progressStep = 18;
                }
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                progress = (progressStep * 5);
            }
            else
            {


                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                progress = (progressStep * 5);
            }
        }
        return progress;
    }

    /** The progress is finished, so the next connection attempt starts a new progress thread. */
    final void onProgressComplete()
    {
        progressRunning = false;
    }

    /** Records the date of the last profile update (empty when there was none). */
    static void updateConfigDate()
    {
        // Static, so the value is held for all instances until this is called again.
        configDate = ApplicationPrefs.getInstance(App.getContext()).getLastProfileUpdate();
    }

    /** Shows the date recorded by updateConfigDate as the dashboard's last-update text. */
    final void loadLastUpdateDateText()
    {
        lastUpdateText.setText(getString(R.string.last_update, configDate));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every result, but only the splash screen request code 15 gets its own case.
        DebugLog.info("OM.MainDashboardActivity", "Received result from subactivity with request code: " + requestCode
                + ",result code: " + resultCode);
        switch (requestCode)
        {
            case 15:
                DebugLog.info("OM.MainDashboardActivity", "Splash screen returned");
                break;

        }
    }

    @Override
    public void onClick(View v)
    {
        // Each check compares the clicked view by identity against the dashboard's own views, so
        // at most one branch matches one click.
        if (v == dataUsageView)
        {
            ClientTracker.sendEvent("ui_action", "btn_tapped",
                    "usage_meter_main", 1L);
            DebugLog.ui("OM.MainDashboardActivity", "data usage");
            Intent intent = new Intent(this, UsageDashboard.class);
            startActivity(intent);
        }
        // The network list is opened with EnableWifi set to true.
        if (v == connectionStatusView)
        {
            DebugLog.ui("OM.MainDashboardActivity", "network list");
            Intent intent = new Intent(this, NetworksActivity.class);
            intent.putExtra("EnableWifi", true);
            startActivity(intent);
        }
        if (v == findHotspotsButton)
        {
            try
            {
                ClientTracker.sendEvent("ui_action", "btn_tapped",
                        "hotspotfinder", 1L);
                DebugLog.ui("OM.MainDashboardActivity", "hotspot finder");

                // The hotspot finder picks its target in this order: the in-app hotspot list when
                // the activated state is 1, then the configured web URL, then the in-app list when
                // a hostname is configured, then the unbranded or branded fallback below.
                String hotspotURL = ConfigManager.getInstance(getApplicationContext()).getHotspotWebBasedUrl();
                String hotspotHostName = ConfigManager.getInstance(App.getContext()).getHotspotHostname();
                if (ApplicationPrefs.getInstance(app).getAppActivatedState() == 1)
                {
                    Intent i = new Intent(this, HotspotListActivity.class);
                    // Clears the previous activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else if (hotspotURL != null)
                {
                    // A URL shorter than a scheme is compared whole, so it gets the default scheme.
                    String scheme1 = hotspotURL.substring(0, Math.min(7, hotspotURL.length()));
                    String scheme2 = hotspotURL.substring(0, Math.min(8, hotspotURL.length()));
                    // ensure the URL contains a proper scheme
                    if (!(scheme1.equalsIgnoreCase("http://") || (scheme2.equalsIgnoreCase("https://"))))
                    {
                        hotspotURL = "http://" + hotspotURL;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(hotspotURL));
                    startActivity(i);
                }
                else if (hotspotHostName != null)
                {
                    Intent i = new Intent(this, HotspotListActivity.class);
                    // Clears the previous activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else
                {
                	// Unbranded builds always use the in-app list; branded builds use the
                	// configured finder URL and do nothing when it is null.
                	if (!App.isBranded()){
                		Intent i = new Intent(this, HotspotListActivity.class);
                		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(i);                		
                	} else {
	                    String hotSpotfinderurl = ConfigManager.getInstance(getApplicationContext()).getHotspotFinderUrl();
	                    if (hotSpotfinderurl != null) {
	                        // URLs containing any of these three prefixes open the in-app list;
	                        // any other finder URL opens in a browser through ACTION_VIEW.
	                        if (hotSpotfinderurl.contains("http://mobile-hotspot-finder.example/")
	                                || hotSpotfinderurl.contains("http://hotspot-finder.example/")
	                                || hotSpotfinderurl.contains("http://www.vendor.example")) {
	                            Intent i = new Intent(this, HotspotListActivity.class);
	                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            startActivity(i);
	                        } else {
	                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(hotSpotfinderurl));
	                            startActivity(i);
	                        }
	                    }
                    }
                }
            }
            catch (ActivityNotFoundException e)
            {
                DebugLog.info("OM.MainDashboardActivity", "Exception: " + e.getMessage());
            }
        }
        if (v == speedTestButton)
        {
            // The action string is kept, but setClass makes the intent explicit, so
            // SpeedTestActivity is started whatever the action says.
            Intent intent = new Intent("com.ipass.openmobile.START_CONNECTION_QUALITY_TEST");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, SpeedTestActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onConnectionMgrStatusNotify(int status, Object data)
    {
        // Wraps the status in a MessagePayload and posts it as message 4 to handler instead of
        // updating views here; the data argument is not forwarded.
        Message msg = Message.obtain(handler, 4,
                new MessagePayload(this, status));
        msg.sendToTarget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_dashboard);

        app = (App) getApplicationContext();
        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.showSettingsMenu(true);
        connectionStatusView = (ConnectionStatusView) findViewById(R.id.k2connstatus);
        connectionStatusView.setOnClickListener(this);

        dataUsageView = (DataUsageView) findViewById(R.id.data_usage);
        dataUsageView.setOnClickListener(this);
        findHotspotsButton = (ImageView) findViewById(R.id.find_hotspots);
        findHotspotsButton.setOnClickListener(this);
        speedTestButton = (Button) findViewById(R.id.button_speedTest);
        speedTestButton.setOnClickListener(this);

        connectionProgress = (ProgressBar)this.findViewById(R.id.connection_progress);
        // Multiplies the progress drawable by green, tinting the bar instead of replacing its
        // image.
        connectionProgress.getProgressDrawable().setColorFilter(Color.GREEN, android.graphics.PorterDuff.Mode.MULTIPLY);
        lastUpdateText = (TextView) findViewById(R.id.last_update);

        wlanManager = ConnectionManager.getInstance(getApplicationContext());
        // Cookie sync is started here once and then again on every onResume and stopped on every
        // onPause.
        wlanManager.instantCookieSync(app);

        ApplicationPrefs settings = ApplicationPrefs.getInstance(this.getApplicationContext());
        // Pre-Froyo takes priority over Wi-Fi only; the chosen mode also configures the data usage
        // view.
        if (settings.isPreFroyo())
        {
            dataMode = 1;
        }
        else if (settings.isWiFiOnly())
        {
            dataMode = 2;
        }
        else
        {
            dataMode = 3;
        }
        dataUsageView.initView(dataMode);


        if (getIntent().getExtras() != null)
        {
            // Without extras, registered keeps its default of false.
            registered = getIntent().getExtras().getBoolean("IS_REGISTERED");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        DebugLog.flush();
        wlanManager.stopCookieSync(app);
        // The receiver is registered in every onResume, so this unregister always pairs with that
        // registration.
        unregisterReceiver(connectionReceiver);

        // The callback is registered only on the normal screen, which requires a non-zero
        // activated state; this check keeps onPause from unregistering when the state is 0.
        if (ApplicationPrefs.getInstance(this).getAppActivatedState() != 0)
        {                   
            wlanManager.unregisterCallback();
        }
        EventBus.getInstance().unsubscribe(rssiListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ApplicationPrefs preferences = ApplicationPrefs.getInstance(this);
        int activationState = preferences.getAppActivatedState();

        // The speed test is hidden when manual tests aren't allowed or when the app is both
        // activated (state 1) and branded; in every other case it is shown and enabled.
        if (ConfigManager.getInstance(App.getContext()).isManualQualityTestAllowed()) {
            if (activationState == 1) {
                if (!App.isBranded()) {
                    speedTestButton.setVisibility(View.VISIBLE);
                    updateSpeedTestButton(true);
                } else {
                    DebugLog.debug("OM.MainDashboardActivity", "speed test not available for branded clients");
                    speedTestButton.setVisibility(View.GONE);
                }
            } else {
                speedTestButton.setVisibility(View.VISIBLE);
                updateSpeedTestButton(true);
            }
        } else {
            DebugLog.debug("OM.MainDashboardActivity", "speed test not enabled");
            speedTestButton.setVisibility(View.GONE);
        }

        DebugLog.flush();
        wlanManager.startCookieSync(app);
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.ACTION_DATA_UPDATED);
        registerReceiver(connectionReceiver, filter);

        if (App.isFirstLaunch())
        {
            Intent i = new Intent(this, StartActivity.class);
            // REORDER_TO_FRONT brings an existing StartActivity forward instead of stacking a new
            // one, and the extra asks it to return to the previous activity.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("RETURN_TO_PREV_ACTIVITY", true);
            startActivity(i);
        }
        else
        {
            // Both halves need activated state 0, so the welcome screen shows when unactivated and
            // either the default bundle is in use or no non-empty profile is present.
            if ((activationState == 0 && preferences.isDefaultBundle()) || (!ProfileArchive.isNonEmptyProfilePresent(this) && !preferences.isDefaultBundle() && activationState == 0))
            {

                DebugLog.info("OM.MainDashboardActivity", "onResume: show activation screen");
                new WelcomeActivityLauncher(this).startActivity();
                // splashDisplayed is app-wide, so the splash is launched at most once however
                // often this activity resumes; its result arrives with request code 15.
                if (!app.splashDisplayed())
                {
                    app.setSplashDisplayed(true);
                    startActivityForResult(new Intent(this, SplashActivity.class), 15);
                }
            }
            else
            {
                // Reached when a profile exists but activation isn't finished in prefs or in the
                // connection manager; the waiting splash shows at most once and no status callback
                // is registered.
                if (ApplicationPrefs.getInstance(this).getAppActivatedState() == 0 || !wlanManager.isActivated())
                {
                    DebugLog.info(
                            "OM.MainDashboardActivity",
                            String.format("onResume: show waiting screen %d/%s",
                                    preferences.getAppActivatedState(), wlanManager.isActivated()));
                    if (!app.splashDisplayed())
                    {
                        app.setSplashDisplayed(true);
                        startActivityForResult(new Intent(this, SplashActivity.class), 15);
                    }
                }
                else
                {
                    DebugLog.info("OM.MainDashboardActivity", "onResume: show normal screen");
                    // subscribe for the RSSI change event while the activity is running to update the data dynamically
                    EventBus.getInstance().subscribe(RssiChangedEvent.class, rssiListener);
                    if (registered)
                    {
                        // Shows the registration success dialog once, then clears the flag so a
                        // later resume doesn't show it again.
                        new ActivationPresenter(this.getSupportFragmentManager(), this)
                                .showRegistrationSuccess();
                        registered = false;
                    }
                    // The callback is registered before the status is drawn, so later changes also
                    // reach onConnectionMgrStatusNotify.
                    wlanManager.registerCallback(this);
                    wlanManager.wakeTestConnection();
                    updateConnectionStatus();
                    updateDataUsage();
                    try{
	                    NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	                    // Removes notification id 2 when the dashboard is shown; a failure is only
	                    // logged, so it can't stop the resume.
	                    mgr.cancel(2);
                    } catch (Exception ex){
                    	DebugLog.error("OM.MainDashboardActivity", ex.getMessage());
                    }

                    App app = (App) App.getContext();

                    // The AlarmEvent is dispatched with 4 only on the first normal resume after
                    // app startup, because setStartupDone marks startup as finished.
                    if (app.isStartup())
                    {
                        EventManager.getInstance().dispatchEvent(new AlarmEvent(), 4);
                        app.setStartupDone();
                    }
                }
            }
        }
    }
}
