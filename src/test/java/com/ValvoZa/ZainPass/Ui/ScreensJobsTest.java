package com.ValvoZa.ZainPass.Ui;

import static com.ValvoZa.ZainPass.StartHost.idle;
import static com.ValvoZa.ZainPass.StartHost.land;
import static com.ValvoZa.ZainPass.StartHost.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.StartHost;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;
import com.ValvoZa.ZainPass.Ui.View.UsageLevel;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.usage.DateUtil;

import standin.Provisioning;
import standin.StandInServer;

/**
 * The dashboard once a profile is active, reached from the launcher, the other screens from
 * its options menu, and the screen every activity of the manifest shows. Each test is
 * a new app process on the device that the Wi-Fi jobs' test sets up.
 */
@RunWith(WifiJobsTest.FreshProcess.class)
@Config(shadows = { WifiJobsTest.NamedWifiLock.class, WifiJobsTest.MergingWifiManager.class, WifiJobsTest.ManagedDialogs.class })
public class ScreensJobsTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /**
     * Once the first launch is done and the bundled profile taken (activate later), the launcher
     * leads to the dashboard: Wi-Fi status, this month's usage, networks in range, the connect
     * progress with the signal quality of the network being joined, then the joined network's
     * state and signal; its buttons open their screens.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signal bars are read off the screen as drawn
    public void dashboardFromTheLauncherOnceActivated() throws Exception {
        startApp();
        StartHost.activateLater();
        Activity dashboard = land(Robolectric.buildActivity(LauncherActivity.class).setup());
        assertEquals(MainDashboardActivity.class, dashboard.getClass());
        assertTrue(texts(dashboard).toString(), texts(dashboard).containsAll(Arrays.asList(dashboard.getString(R.string.mds_wifi_no_networks),
                dashboard.getString(R.string.data_usage_month, DateUtil.getCurrentMonth()))));
        // a client on the default (bundled) activation of a branded app offers no speed test
        assertEquals(View.GONE, dashboard.findViewById(R.id.button_speedTest).getVisibility());
        // the bundled profile (state 1) is not an activation of the client's own: Activate stays offered
        AlertDialog menu = menu(dashboard);
        assertTrue(Arrays.asList(shadowOf(menu).getItems()).contains(dashboard.getString(R.string.option_activate_settings)));
        menu.dismiss();

        WifiManager wifi = (WifiManager) dashboard.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("ZainPass-Free", "00:11:22:33:44:55", "[ESS]", -70, 2412)));
        dashboard.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertTrue(texts(dashboard).toString(), texts(dashboard).contains(dashboard.getString(R.string.mds_wifi_networks_available)));

        Activity networks = tap(dashboard.findViewById(R.id.k2connstatus));
        assertEquals(NetworksActivity.class, networks.getClass());
        shadowOf((ListView) networks.findViewById(R.id.ssidlist)).performItemClick(0);
        assertTrue(StartHost.acceptDialog()); // connect to it
        assertEquals(dashboard, back(networks));
        assertTrue(texts(dashboard).toString(), texts(dashboard).containsAll(Arrays.asList(dashboard.getString(R.string.nl_connecting_to), "ZainPass-Free")));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.connection_progress).getVisibility());
        assertEquals(2, signalBars(dashboard.findViewById(R.id.k2connstatus))); // -70 dBm: average
        // the device joins it (behind the stand-in hotspot's walled garden) and reports its signal each second
        associate(wifi, "ZainPass-Free", "00:11:22:33:44:55", -50);
        View progress = dashboard.findViewById(R.id.connection_progress);
        for (int i = 0; i < 20 && progress.getVisibility() == View.VISIBLE; i++) {
            dashboard.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -85));
            run(1);
        }
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(texts(dashboard).contains(dashboard.getString(R.string.last_update, ApplicationPrefs.getInstance(dashboard).getLastProfileUpdate())));
        assertTrue(texts(dashboard).toString(), texts(dashboard).contains(dashboard.getString(R.string.wifi_connected_no_internet)));
        assertEquals(1, signalBars(dashboard.findViewById(R.id.k2connstatus))); // -85 dBm: low

        Activity usage = tap(dashboard.findViewById(R.id.data_usage));
        assertEquals(UsageDashboard.class, usage.getClass());
        assertEquals(dashboard, back(usage));
        assertEquals(HotspotListActivity.class, tap(dashboard.findViewById(R.id.find_hotspots)).getClass());
    }

    /**
     * Activated with profile ID and PIN, the dashboard's options menu offers the connected set and
     * each entry opens its screen; About shows version, logo and the scan-notification switch,
     * updates and sends logs; More info shows the profile, its directories and the replace button,
     * and hides an RTN switch; Legal shows the profile's terms and privacy policy; Help lists the
     * profile's questions first.
     */
    @Test
    public void otherScreensFromTheOptionsMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startApp();
        // activation by profile ID and PIN, as the activation screen asks for it
        assertEquals(ProvisionStatus.STATUS_PROVISION_IN_PROGRESS,
                ProvisionManager.getInstance(app).doProvision("1234", Provisioning.PIN, "", false, null, false));
        for (int i = 0; i < 60 && ApplicationPrefs.getInstance(app).getAppActivatedState() != 2; i++)
            idle();
        assertEquals(2, ApplicationPrefs.getInstance(app).getAppActivatedState());
        Activity dashboard = land(Robolectric.buildActivity(LauncherActivity.class).setup());
        // (the dashboard of a client activated with a code offers the speed test)
        Activity speedTest = tap(dashboard.findViewById(R.id.button_speedTest));
        assertEquals(SpeedTestActivity.class, speedTest.getClass());
        back(speedTest);
        assertEquals(Arrays.asList(app.getString(R.string.option_autoconnect_settings), app.getString(R.string.option_usage_settings),
                app.getString(R.string.option_manual_network_login), app.getString(R.string.option_about),
                app.getString(R.string.option_help), app.getString(R.string.option_hotspot_download)), Arrays.asList(shadowOf(menu(dashboard)).getItems()));
        List<Class<?>> opens = Arrays.<Class<?>>asList(SettingsActivity.class, UsageLimitActivity.class, ManualNetworkLoginActivity.class,
                AboutActivity.class, HelpActivity.class, HotspotDownloadActivity.class);
        for (int i = 0; i < opens.size(); i++) {
            shadowOf(menu(dashboard)).clickOnItem(i);
            Activity screen = land();
            assertEquals(opens.get(i), screen.getClass());
            assertEquals(dashboard, back(screen));
        }

        Activity about = choose(menu(dashboard), R.string.option_about);
        assertTrue(texts(about).toString(), texts(about).contains(app.getString(R.string.moreinfo_app_version) + " 1.0 [ " + app.getString(R.string.ipass_internal_version_number) + " ]"));
        assertEquals(64, ((BitmapDrawable) ((ImageView) about.findViewById(R.id.logoimage)).getDrawable()).getBitmap().getWidth());
        ViewGroup notification = (ViewGroup) about.findViewById(R.id.ipassNotification);
        CompoundButton scanSwitch = (CompoundButton) notification.getChildAt(notification.getChildCount() - 1);
        boolean notify = UserPref.getInstance(app).getScanNotificationEnableState();
        assertEquals(notify, scanSwitch.isChecked());
        scanSwitch.performClick();
        assertEquals(!notify, UserPref.getInstance(app).getScanNotificationEnableState());
        tap(about.findViewById(R.id.update_btn));
        for (int i = 0; i < 30 && !app.getString(R.string.no_updates_available).equals(alertMessage()); i++)
            idle();
        assertEquals(app.getString(R.string.no_updates_available), alertMessage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, where the logs zip goes
        about.findViewById(R.id.seng_logsbtn).performClick();
        Intent chooser = null;
        for (int i = 0; i < 30 && chooser == null; i++) {
            idle();
            chooser = shadowOf((Application) app).getNextStartedActivity();
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        Activity moreInfo = tap(about.findViewById(R.id.more_info_btn));
        assertTrue(texts(moreInfo).toString(), texts(moreInfo).containsAll(Arrays.asList(app.getString(R.string.moreinfo_profile_id) + " 1234",
                app.getString(R.string.moreinfo_profile_version) + " 1", app.getString(R.string.moreinfo_directory) + "\n101 [1]")));
        boolean rtnOff = ConfigManager.getInstance(app).getIsRTNDisabled();
        View license = moreInfo.findViewById(R.id.more_info_dnsjava_license);
        for (long t = SystemClock.uptimeMillis(), i = 0; i < 3; i++) {
            license.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 1, 1, 0));
            license.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        assertEquals(rtnOff ? "RTN Enabled" : "RTN Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(!rtnOff, ConfigManager.getInstance(app).getIsRTNDisabled());
        tap(moreInfo.findViewById(R.id.btn_replace_profile));
        assertTrue(StartHost.acceptDialog());
        Activity replace = land();
        assertEquals(ActivationActivity.class, replace.getClass());
        back(replace);
        back(moreInfo);

        Activity legal = tap(about.findViewById(R.id.btn_legal_information));
        WebView page = (WebView) legal.findViewById(R.id.legal_webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/Custom/" + app.getString(R.string.terms_of_use_file_name)));
        tap(legal.findViewById(R.id.btnPrivacy));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/Custom/" + app.getString(R.string.privacy_policy_file_name)));
        back(legal);
        back(about);

        Activity help = choose(menu(dashboard), R.string.option_help);
        assertEquals("What is a ZainPass profile?", texts(help).get(1));
    }

    /**
     * Before activation (the welcome screen after the first launch) the options menu offers the
     * activation set: Activate opens the activation screen of this branded app, and More info (from
     * its menu's About) says that no profile is active and offers none to replace.
     */
    @Test
    public void menuBeforeActivation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity welcome = startApp();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        AlertDialog menu = menu(welcome);
        assertEquals(Arrays.asList(app.getString(R.string.option_activate_settings), app.getString(R.string.option_usage_settings),
                app.getString(R.string.option_about), app.getString(R.string.option_help)), Arrays.asList(shadowOf(menu).getItems()));
        Activity activation = choose(menu, R.string.option_activate_settings);
        assertEquals(ActivationActivity.class, activation.getClass());

        Activity moreInfo = tap(choose(menu(activation), R.string.option_about).findViewById(R.id.more_info_btn));
        String notActivated = app.getString(R.string.moreinfo_unactivated);
        assertTrue(texts(moreInfo).toString(), texts(moreInfo).containsAll(Arrays.asList(app.getString(R.string.moreinfo_profile_id) + " " + notActivated,
                app.getString(R.string.moreinfo_profile_version) + " " + notActivated, app.getString(R.string.moreinfo_directory) + " " + notActivated)));
        assertEquals(View.GONE, moreInfo.findViewById(R.id.btn_replace_profile).getVisibility());
    }

    /** The dashboard's signal quality bands: -64 dBm and above high, down to -77 average, below low. */
    @Test
    public void signalQualityBands() {
        assertEquals(UsageLevel.HIGH, MainDashboardActivity.signalQualityFromRssi(-64));
        assertEquals(UsageLevel.AVERAGE, MainDashboardActivity.signalQualityFromRssi(-65));
        assertEquals(UsageLevel.AVERAGE, MainDashboardActivity.signalQualityFromRssi(-77));
        assertEquals(UsageLevel.LOW, MainDashboardActivity.signalQualityFromRssi(-78));
    }

    /**
     * Every activity of the manifest opens with its screen (a layout, or the dialog that is all a
     * translucent one shows) from a plain intent, except those that only their opener can start
     * (the hotspot details and the push message need its extras) and the launcher, which only
     * forwards.
     */
    @Test
    public void everyManifestActivityOpensWithItsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartHost.activateLater();
        List<String> needOpener = Arrays.asList("LauncherActivity", "HotspotDetailActivity", "GcmActivity");
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            if (needOpener.contains(type.getSimpleName()))
                continue;
            ShadowDialog.reset();
            Activity screen = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
            idle();
            boolean shown = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0
                    || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(info.name, shown);
        }
    }

    /** The device joins the network the app configured for ssid and gets an address. */
    private static void associate(WifiManager wifi, String ssid, String bssid, int rssi) throws Exception {
        WifiJobsTest.associate(ssid, bssid, rssi);
        idle();
    }

    /** Lets the device run for about the given seconds, its clock moving with the host's. */
    private static void run(int seconds) throws Exception {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Launches the app on a fresh install and accepts the first-launch notice, as the user does. */
    private static Activity startApp() throws Exception {
        land(Robolectric.buildActivity(LauncherActivity.class).setup());
        assertTrue(StartHost.acceptDialog());
        return land();
    }

    /** Opens the options menu of the screen's title bar. */
    private static AlertDialog menu(Activity screen) {
        ArrayList<View> settings = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(settings, "settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(settings.get(0).performClick());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses the menu entry with the given label and follows the screen it opens. */
    private static Activity choose(AlertDialog menu, int label) throws Exception {
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(menu.getContext().getString(label)));
        return land();
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    /** Presses Back on the screen and returns to the one below. */
    private static Activity back(Activity screen) throws Exception {
        screen.onBackPressed();
        return land();
    }

    /** Taps the view as the user does and follows the screens it opens. */
    private static Activity tap(View view) throws Exception {
        assertTrue(view.performClick());
        return land();
    }

    private static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** The filled bars of the signal quality shown in the view, read off the screen as drawn. */
    private static int signalBars(View view) {
        if (view.getClass().getSimpleName().equals("SignalBarsView")) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int filled = 0;
            for (int i = 0; i < 3; i++)
                if (bitmap.getPixel(view.getWidth() * (2 * i + 1) / 6, view.getHeight() - 1) != Color.LTGRAY)
                    filled++;
            return filled;
        }
        int bars = 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                bars += signalBars(((ViewGroup) view).getChildAt(i));
        return bars;
    }
}
