package com.ValvoZa.ZainPass.connectionquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.AccountActivity;
import com.ValvoZa.ZainPass.Ui.ActivationActivity;
import com.ValvoZa.ZainPass.Ui.DebugActivity;
import com.ValvoZa.ZainPass.Ui.MainDashboardActivity;
import com.ValvoZa.ZainPass.Ui.NetworksActivity;
import com.ValvoZa.ZainPass.Ui.SpeedTestActivity;
import com.ValvoZa.ZainPass.Ui.UsageDashboard;
import com.ValvoZa.ZainPass.Ui.UsageLimitActivity;
import com.ValvoZa.ZainPass.Util.ConnectionStatus;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.InternetStatusChecker;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.usage.AppUsageRecord;

import standin.Portal;
import standin.Provisioning;
import standin.StandInServer;

/**
 * The speed test, SQM records and data usage, each from the screen, intent or broadcast
 * that starts it, against the stand-in server (standin.Quality) and Robolectric's host.
 */
@RunWith(QualityJobsTest.FreshProcess.class)
@Config(shadows = WifiJobsTest.NamedWifiLock.class)
public class QualityJobsTest {

    /**
     * Each test runs in a sandbox of its own, as in a new app process (the app keeps its managers
     * in statics made with the first App); the stand-in servers (package standin) are loaded once
     * per JVM, outside the sandboxes.
     */
    public static final class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("standin.").addInstrumentedPackage("process." + method.getName()).build();
        }
    }

    /**
     * A view switcher flips as on a device: Robolectric's own ViewAnimator shadow keeps the shown
     * child apart from the view's, so getNextView never changes; this one lets Android's code run.
     */
    @Implements(ViewAnimator.class)
    public static class DeviceViewAnimator extends ShadowViewGroup {
    }

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Activates the app with profile id and the stand-in's PIN, as the user does on the activation screen. */
    private Activity activate(String profileId) throws Exception {
        Activity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        ((TextView) activation.findViewById(R.id.profileid_edit)).setText(profileId);
        ((TextView) activation.findViewById(R.id.pin_edit)).setText(Provisioning.PIN);
        ((TextView) activation.findViewById(R.id.email_edit)).setText("user@example.com");
        activation.findViewById(R.id.btnOk).performClick();
        waitFor(() -> ApplicationPrefs.getInstance(activation).getAppActivatedState() == 2
                && profileId.equals(ConfigManager.getInstance(activation).getProfileID()), 30);
        run(1000);
        server.clearReceived();
        return activation;
    }

    /** Opens the speed test from the dashboard's button and starts it from the notice. */
    private SpeedTestActivity startSpeedTest() {
        Activity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_speedTest).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class, started).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Dashboard button -> SpeedTestActivity -> start -> latency, download, upload -> quality. */
    @Test
    @Config(shadows = { WifiJobsTest.NamedWifiLock.class, DeviceViewAnimator.class })
    public void speedTestFromTheDashboard() throws Exception {
        activate("1234");
        SpeedTestActivity screen = startSpeedTest();
        TextView quality = (TextView) screen.findViewById(R.id.text_quality_value);
        waitFor(() -> quality.getText().length() > 0, 40);

        assertEquals("EXCELLENT", quality.getText().toString());
        assertTrue(quality.isShown() && screen.findViewById(R.id.image_video).isShown());
        assertTrue(text(screen, R.id.text_metric_latency).endsWith("ms"));
        assertTrue(text(screen, R.id.text_metric_download).endsWith("Mbps"));
        assertTrue(text(screen, R.id.text_metric_upload).endsWith("Mbps"));
        assertTrue(screen.findViewById(R.id.image_video).isSelected());
        assertTrue(screen.findViewById(R.id.image_email).isSelected());
        List<String> uploads = server.received("/speedtest/upload");
        assertEquals(2, uploads.size());
        assertTrue(uploads.get(0).contains("Content-Disposition: form-data; name=\"media\""));
        waitFor(() -> !server.received("/sqm/connectionquality").isEmpty(), 10);
        String record = server.received("/sqm/connectionquality").get(0);
        assertTrue(record, record.contains("<testStatus>Success</testStatus>"));
        assertTrue(record, record.contains("/speedtest</downloadServer>"));
    }

    /** Error paths: no speed-test server answers (on this machine, so no traffic leaves it); cancel while the test runs. */
    @Test
    public void speedTestWithoutServerAndCancelled() throws Exception {
        String profiler = new String(Files.readAllBytes(Paths.get("src/main/omconfig/ConnectionsProfiler.XML")), "UTF-8")
                .replaceAll("URL=\"[^\"]*\"", "URL=\"http://127.0.0.1:9/speedtest\"");
        Provisioning.publish("5678", Provisioning.PIN, "1", "ConnectionsProfiler.XML", profiler);
        activate("5678");
        SpeedTestActivity screen = startSpeedTest();
        TextView message = (TextView) screen.findViewById(R.id.text_no_connection);
        waitFor(() -> message.isShown(), 30);
        assertEquals(screen.getString(R.string.speedtest_unreachable_server), message.getText().toString());
        waitFor(() -> !server.received("/sqm/connectionquality").isEmpty(), 10);
        assertTrue(server.received("/sqm/connectionquality").get(0).contains("<testStatus>Failed</testStatus>"));

        screen = startSpeedTest();
        screen.findViewById(R.id.button_speedTest).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> server.received("/sqm/connectionquality").size() == 2, 10);
        assertTrue(server.received("/sqm/connectionquality").get(1).contains("<testStatus>Cancelled</testStatus>"));
    }

    /**
     * Mobile data comes up and goes down (host connectivity broadcasts): start and stop records
     * are written as the profile's SQMFilters say (IMSI replaced, IMEI discarded) and posted with
     * the client record (install id hashed) when the device is online again; the unchanged client
     * record is not sent twice.
     */
    @Test
    public void sqmRecordsPostedWhenOnline() throws Exception {
        Activity activation = activate("1234");
        Context app = activation.getApplicationContext();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("356938035643809");
        phone.setSubscriberId("310260000000001");
        phone.setSimOperatorName("Zain");
        waitFor(() -> ApplicationPrefs.getInstance(app).getValidClientId() != null, 10);
        mobile(app, NetworkInfo.State.CONNECTED);
        mobile(app, NetworkInfo.State.DISCONNECTED);
        mobile(app, NetworkInfo.State.CONNECTED);
        waitFor(() -> server.received("/sqm/connection").size() == 2, 10);

        // the first start record went up with the first ONLINE; the stop and the next start with the second
        List<String> posts = server.received("/sqm/connection");
        assertTrue(posts.get(0), posts.get(0).contains("<stage>start</stage><index>0</index>") && !posts.get(0).contains("<stage>stop</stage>"));
        String records = posts.get(1);
        assertTrue(records, records.startsWith("<connectionList>") && records.contains("<stage>stop</stage><index>1</index>"));
        assertTrue(records, records.contains("<deviceId>356938035643809</deviceId>") && records.contains("<networkName>Zain</networkName>"));
        assertTrue(records, records.contains("<imsi>000000000000000</imsi>") && !records.contains("<imei>"));
        List<String> clients = server.received("/sqm/client");
        assertEquals(1, clients.size());
        String installId = java.util.Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest(ApplicationPrefs.getInstance(app).getGuid().getBytes("UTF-8")));
        assertTrue(clients.get(0), clients.get(0).contains("<installId>[H]" + installId + "</installId>"));
    }

    /**
     * Wi-Fi: the user logs in at the profile's GIS hotspot from the networks list; the start
     * record (directory network, login string) is written when the login succeeds and posted when
     * the device is online.
     */
    @Test
    @Config(shadows = { WifiJobsTest.NamedWifiLock.class, WifiJobsTest.MergingWifiManager.class })
    public void sqmWifiRecordPostedAfterHotspotLogin() throws Exception {
        Context app = activate("1234").getApplicationContext();
        WifiJobsTest.trustPortal();
        Portal.reset();
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        run(1000);
        ((EditText) account.findViewById(R.id.EditTextID)).setText("alice");
        ((EditText) account.findViewById(R.id.account_password)).setText("secret1");
        ((CheckBox) account.findViewById(R.id.account_save_password)).setChecked(true);
        account.findViewById(R.id.btnOk).performClick();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Activity networks = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("ZainPass", "02:00:00:00:00:01", "[ESS]", -50, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) networks.findViewById(R.id.ssidlist);
        waitFor(() -> list.getCount() > 0, 10);
        list.performItemClick(null, 0, 0);
        run(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty(), 10);
        WifiJobsTest.associate("ZainPass", "02:00:00:00:00:01", -50);
        waitFor(() -> Portal.loggedIn() && !server.received("/sqm/connection").isEmpty(), 30);

        String records = server.received("/sqm/connection").get(0);
        assertTrue(records, records.contains("<wifi>") && records.contains("<ssid>ZainPass</ssid>") && records.contains("<connectionStatus>1</connectionStatus>"));
        assertTrue(records, records.contains("<loginString>alice@") && records.contains("<directoryId>"));
    }

    /** A profile whose SQMFilters turn client records off (Collect="no") sends none when online. */
    @Test
    public void sqmFilterTurnsClientRecordsOff() throws Exception {
        Provisioning.publish("5679", Provisioning.PIN, "1", "Custom/SQMFilters.xml",
                "<SQMFilters><Filter Type=\"client\" Collect=\"no\"/></SQMFilters>");
        Context app = activate("5679").getApplicationContext();
        waitFor(() -> ApplicationPrefs.getInstance(app).getValidClientId() != null, 10);
        mobile(app, NetworkInfo.State.CONNECTED);
        mobile(app, NetworkInfo.State.DISCONNECTED);
        mobile(app, NetworkInfo.State.CONNECTED);
        waitFor(() -> server.received("/sqm/connection").size() == 2, 10);
        assertTrue(server.received("/sqm/client").isEmpty());
    }

    /**
     * Host traffic counters while mobile data is up feed the usage DB; the limit and its
     * start day are set on UsageLimitActivity; crossing 80 % of it raises the usage alert once; the
     * dashboard shows the period's mobile use against the limit and the network it went over.
     */
    @Test
    public void dataUsageLimitAndAlert() throws Exception {
        Activity activation = activate("1234");
        Context app = activation.getApplicationContext();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Zain");
        traffic(0);
        mobile(app, NetworkInfo.State.CONNECTED);

        Activity limits = Robolectric.buildActivity(UsageLimitActivity.class).setup().get();
        View root = limits.findViewById(android.R.id.content);
        ((CheckBox) find(root, CheckBox.class, null)).setChecked(true);
        ((EditText) find(root, EditText.class, null)).setText("10");
        find(root, RadioButton.class, "MB").performClick();
        Button day = (Button) find(root, Button.class, limits.getString(R.string.usage_limit_start_day, UserPref.getInstance(app).getMdsUsageStartDate()));
        day.performClick();
        GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class, null);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(limits.getString(R.string.usage_limit_start_day, 1), day.getText().toString());
        find(root, Button.class, limits.getString(R.string.save)).performClick();
        assertTrue(limits.isFinishing());

        traffic(7 * MB);
        assertEquals(0, alerts(app));
        traffic(8 * MB);
        assertEquals(1, alerts(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1, 10);
        traffic(8 * MB + MB / 2);
        assertEquals(1, alerts(app));

        Activity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.data_usage).performClick();
        Activity usage = Robolectric.buildActivity(UsageDashboard.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        String mobileText = ((TextView) find(usage.findViewById(android.R.id.content), TextView.class, usage.getString(R.string.data_usage_mobile) + ":")).getText().toString();
        assertTrue(mobileText, mobileText.contains(Formatter.formatFileSize(app, (8 * MB + MB / 2) * 11 / 10) + " / " + Formatter.formatFileSize(app, 10 * MB)));
        // the pages: apps, networks, recent connections
        ListView networks = (ListView) ((ViewGroup) find(usage.findViewById(android.R.id.content), ListView.class, null).getParent()).getChildAt(1);
        assertEquals("Zain", ((AppUsageRecord) networks.getAdapter().getItem(0)).getName());
    }

    /**
     * Debug tools (DebugActivity, from a long press on the networks screen's scan state while
     * debugging is on): import a usage dump (its app usage shows on the dashboard,
     * as the host has no per-app counters), consolidate the days before today into their usage
     * period, export, clear; log level, simulated device and internet-status override from the menu.
     */
    @Test
    public void usageDebugTools() throws Exception {
        Context app = activate("1234").getApplicationContext();
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        new File(StoragePaths.importDir).mkdirs();
        Files.write(Paths.get(StoragePaths.importDir + "usage_by_app.txt"),
                ("day,type,name,rx,tx\n" + LocalDate.now() + ",mobile,Browser,4000,400\n").getBytes("UTF-8"));
        Files.write(Paths.get(StoragePaths.importDir + "usage_by_network.txt"), ("day,type,name,rx,tx\n" + first + ",mobile,Zain,1000,100\n"
                + first.plusDays(1) + ",mobile,Zain,2000,200\n").getBytes("UTF-8"));
        UserPref.getInstance(app).setDebug(true); // a stored preference
        Activity networks = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        assertTrue(networks.findViewById(R.id.scan_state).performLongClick());
        Intent opened = shadowOf(networks).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), opened.getComponent().getClassName());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, opened).setup().get();
        usageDb(debug, 1, "Imported\n1 usage_by_app\n2 usage_by_network");
        Activity usage = Robolectric.buildActivity(UsageDashboard.class).setup().get();
        ListView apps = (ListView) find(usage.findViewById(android.R.id.content), ListView.class, null);
        assertEquals("Browser", ((AppUsageRecord) apps.getAdapter().getItem(0)).getName());

        usageDb(debug, 3, "DB consolidated");
        usageDb(debug, 0, "Exported\n1 usage_by_app\n1 usage_by_network");
        Path dump = Paths.get(StoragePaths.externalStorageDir + "usage_by_network.txt");
        assertEquals(Arrays.asList("day,type,name,rx,tx", first + ",mobile,Zain,3000,300"), Files.readAllLines(dump));
        usageDb(debug, 2, "DB cleared");
        usageDb(debug, 0, "Exported\n0 usage_by_app\n0 usage_by_network");

        shadowOf(debug).clickMenuItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(Log.ERROR, DebugLog.getLogLevel());
        assertEquals(Log.ERROR, UserPref.getInstance(app).getLogLevel());
        shadowOf(debug).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(ApplicationPrefs.getInstance(app).isWiFiOnly());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(debug).clickMenuItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ConnectionStatus.CONNECTED.ordinal());
        assertEquals(ConnectionStatus.CONNECTED, InternetStatusChecker.getIntance().getOverride());
    }

    /** Long press on the debug text, then item of the usage-DB menu; waits for a toast starting with toast. */
    private static void usageDb(DebugActivity debug, int item, String toast) throws InterruptedException {
        find(debug.findViewById(android.R.id.content), TextView.class, null).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast), 10);
    }

    /** The usage alerts the app has broadcast. */
    private static int alerts(Context app) {
        int count = 0;
        for (Intent intent : shadowOf((Application) app).getBroadcastIntents())
            if ("com.ValvoZa.ZainPass.Usage.Alert".equals(intent.getAction()))
                count++;
        return count;
    }

    private static final long MB = 1048576L;

    /** Host counters: mobile bytes received so far (sent: a tenth), then one traffic poll (60 s). */
    private static void traffic(long mobileRx) throws InterruptedException {
        ShadowTrafficStats.setMobileRxBytes((int) mobileRx);
        ShadowTrafficStats.setMobileTxBytes((int) (mobileRx / 10));
        ShadowTrafficStats.setTotalRxBytes((int) mobileRx);
        ShadowTrafficStats.setTotalTxBytes((int) (mobileRx / 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        run(500);
    }

    /** The first view of the type under root whose text starts with text (any text when null). */
    private static View find(View root, Class<? extends View> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text)))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Host connectivity: mobile data is the active network, in the given state. */
    private static void mobile(Context app, NetworkInfo.State state) throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, state);
        ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
        shadowOf(connectivity).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(1000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for the given time, as a free main thread would, letting background work post back. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            run(10);
        }
    }
}
