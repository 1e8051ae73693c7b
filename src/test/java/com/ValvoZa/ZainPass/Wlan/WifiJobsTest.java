package com.ValvoZa.ZainPass.Wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Auth.GisMessageParser;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.AccountActivity;
import com.ValvoZa.ZainPass.Ui.BrowserActivity;
import com.ValvoZa.ZainPass.Ui.CertificateActivity;
import com.ValvoZa.ZainPass.Ui.ManualNetworkLoginActivity;
import com.ValvoZa.ZainPass.Ui.NetworksActivity;
import com.ValvoZa.ZainPass.Ui.SessionLimitActivity;
import com.ValvoZa.ZainPass.Ui.SettingsActivity;
import com.ValvoZa.ZainPass.Ui.WifiKeyDialog;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.config.DirectoryParser;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.roaming.PolicyManager;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

import standin.Portal;
import standin.StandInServer;

/**
 * The Wi-Fi jobs from NetworksActivity, ConnectionManager and the system broadcasts
 * that drive them. Robolectric is the device: scan results, connection info and Wi-Fi broadcasts
 * go through its shadows; the hotspot's captive portal and the am-I-on probe are standin.Portal.
 * Each test starts from the bundled profile loaded as "activate later" does.
 */
@RunWith(WifiJobsTest.FreshProcess.class)
@Config(shadows = { WifiJobsTest.NamedWifiLock.class, WifiJobsTest.MergingWifiManager.class, WifiJobsTest.ManagedDialogs.class })
public class WifiJobsTest {

    private static final String GIS = "02:00:00:00:00:01", STAFF = "02:00:00:00:00:02", CAFE = "02:00:00:00:00:03";
    private static final String OPEN = "[ESS]", WPA2 = "[WPA2-PSK-CCMP][ESS]";
    private static final String SESSION = "com.ValvoZa.ZainPass.util.Warning", FALSE_POSITIVES = "com.ValvoZa.ZainPass.intent.FPositive";

    /**
     * Each test runs in a sandbox of its own, as in a new app process: no static state carries
     * over. The device's default handler for uncaught exceptions prints them, as Android logs them.
     */
    public static final class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getName()).build();
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped) throws Throwable {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                System.out.println("FATAL EXCEPTION: " + t.getName());
                e.printStackTrace(System.out);
            });
            super.beforeTest(sandbox, method, bootstrapped);
        }
    }

    /**
     * updateNetwork keeps what the update leaves unset, as Android's WifiConfigManager does
     * (Robolectric's replaces the stored network): an update without SSID changes the priority.
     */
    @Implements(WifiManager.class)
    public static class MergingWifiManager extends ShadowWifiManager {
        @Implementation
        protected int updateNetwork(WifiConfiguration update) {
            WifiConfiguration stored = update == null ? null : getWifiConfiguration(update.networkId);
            if (stored == null || update.SSID != null)
                return super.updateNetwork(update);
            stored.priority = update.priority;
            return update.networkId;
        }
    }

    /**
     * Activity.showDialog creates the dialog (Dialog.onCreate) before onPrepareDialog and keeps
     * it per id, as Android does (Robolectric's prepares it before it is created).
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", ClassParameter.from(int.class, id));
                if (dialog == null)
                    return false;
                ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
                dialogs.put(id, dialog);
            }
            ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog));
            dialog.show();
            return true;
        }
    }

    /** A Wi-Fi lock names itself as on a device (Robolectric's leaves toString to the framework's, which needs a binder). */
    @Implements(WifiManager.WifiLock.class)
    public static class NamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        public String toString() {
            return "WifiLock{held=" + isHeld() + "}";
        }
    }

    private Context app;
    private WifiManager wifi;
    private NetworksActivity screen;

    @Before
    public void setUp() throws Exception {
        StandInServer.start().clearReceived();
        Portal.reset();
        trustPortal();
        app = App.getContext();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ProvisionManager.getInstance(app).loadFromBundle();
        waitFor(() -> ConnectionManager.getInstance(app).isActivated(), 10);
    }

    /** The device trusts the portal's certificate: it is in the platform's trust store. */
    public static void trustPortal() throws Exception {
        File file = File.createTempFile("trusted", ".p12");
        file.deleteOnExit();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("portal", Portal.certificate());
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, "trusted".toCharArray());
        out.close();
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    // The scan list shows the directory's networks with their annotation, hides what the
    // profile's policy hides, and the Wi-Fi switch turns Wi-Fi off and empties it.
    @Test
    public void scanListWithDirectoryMatchesAndPolicyHiding() throws Exception {
        networks();
        scan(ap("CoffeeShop", CAFE, WPA2), ap("ZainPass-Staff", STAFF, OPEN), ap("ZainPass", GIS, OPEN));
        assertEquals(Arrays.asList("ZainPass", "CoffeeShop"), shown());
        assertEquals(Arrays.asList("ZainPass", "ZainPass"), texts(row(0)));
        assertEquals(Arrays.asList("CoffeeShop"), texts(row(1)));

        View slider = screen.findViewById(R.id.wifi_slider);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_DISABLED));
        waitFor(() -> shown().isEmpty() && app.getString(R.string.nl_wifi_off).contentEquals(((TextView) screen.findViewById(R.id.wifi_state)).getText()), 5);
    }

    // The user's account (AccountActivity) logs in at a GIS hotspot that answers
    // "pending" first; disconnecting logs off.
    @Test
    public void gisLoginAndLogoff() throws Exception {
        enterAccount("alice", "secret1");
        Portal.variant(Portal.Variant.PENDING, true);
        connect("ZainPass", GIS);
        waitFor(() -> connection().getAuthState() == AuthState.AUTHENTICATED, 20);
        assertTrue(Portal.loggedIn());
        assertTrue(received("/portal/login").get(0).endsWith("&UserName=alice%40zainpass.test"));
        assertEquals(1, received("/portal/results").size());

        screen.findViewById(R.id.connected_network_view).performClick();
        confirm();
        waitFor(() -> !Portal.loggedIn() && wifi.getConfiguredNetworks().isEmpty(), 10);
        assertEquals(1, received("/portal/logoff").size());
    }

    // A portal whose logoff answers a plain page (no GIS reply) has logged the user off as well:
    // no authentication error follows.
    @Test
    public void gisLogoffAnsweredWithAPlainPage() throws Exception {
        enterAccount("alice", "secret1");
        connect("ZainPass", GIS);
        waitFor(() -> connection().getAuthState() == AuthState.AUTHENTICATED, 20);
        StandInServer.start().handle("/portal/logoff", (ex, body) -> StandInServer.reply(ex, 200, "text/html", "<html><body>Goodbye</body></html>"));

        screen.findViewById(R.id.connected_network_view).performClick();
        confirm();
        waitFor(() -> wifi.getConfiguredNetworks().isEmpty(), 10);
        run(3);
        assertEquals(1, received("/portal/logoff").size());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.nl_error_during_auth)));
    }

    // Error path: the portal of a GC hotspot rejects the password (100); the user (who has RTN
    // off, so no home check) is told, as at a GIS hotspot, and the hotspot is dropped.
    @Test
    public void wrongPasswordIsRejected() throws Exception {
        UserPref.getInstance(app).setRTNEnableState(0);
        enterAccount("alice", "wrong");
        Portal.variant(Portal.Variant.GC, true);
        connect("ZainPass-GC", GIS);
        waitFor(() -> connection().getAuthState() == AuthState.UNAUTHENTICATED && wifi.getConfiguredNetworks().isEmpty(), 20);
        assertFalse(Portal.loggedIn());
        assertTrue(received("/portal/login").get(0).startsWith("Password=wrong&"));
        waitForDialog(R.string.nl_invalid_username_password_title, 10);
    }

    // Error path: a gateway whose login URL is not https gets no credentials; the user is told
    // the login failed.
    @Test
    public void loginUrlWithoutHttpsIsRefused() throws Exception {
        enterAccount("alice", "secret1");
        Portal.variant(Portal.Variant.GIS, false);
        connect("ZainPass", GIS);
        waitFor(() -> app.getString(R.string.nl_error_during_auth).equals(ShadowToast.getTextOfLatestToast()), 20);
        assertTrue(received("/portal/login").isEmpty());
    }

    // The GC captcha variant: the captcha page opens in BrowserActivity, the user solves it,
    // the login completes and the browser closes itself.
    @Test
    public void gcCaptchaLoginThroughBrowser() throws Exception {
        assertTrue(captchaLogin("ZainPass-GC", Portal.Variant.GC).isFinishing());
    }

    // The CG captcha variant: the pre-login captcha first, then the GIS login; the browser
    // closes itself.
    @Test
    public void cgCaptchaLoginThroughBrowser() throws Exception {
        assertTrue(captchaLogin("ZainPass-CG", Portal.Variant.CG).isFinishing());
        assertEquals(1, received("/portal/login").size());
    }

    // A secured network the directory does not know asks for its key (OK stays off while the
    // key is empty); the attempt times out without an association; the saved key is cleared.
    @Test
    public void keyDialogForSecuredNetworkAndClearKey() throws Exception {
        networks();
        scan(ap("CoffeeShop", CAFE, WPA2));
        tap("CoffeeShop");
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiKeyDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        Dialog key = ShadowDialog.getLatestDialog();
        View ok = key.findViewById(R.id.btnWiFiKeyOk);
        assertFalse(ok.isEnabled());
        ((EditText) key.findViewById(R.id.WiFiKeyID)).setText("coffee-key");
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty() && shadowOf(wifi).isNetworkEnabled(0), 10);
        assertEquals("\"coffee-key\"", wifi.getConfiguredNetworks().get(0).preSharedKey);

        run(31);
        assertEquals(Arrays.asList("CoffeeShop"), shown());
        ListView list = (ListView) screen.findViewById(R.id.ssidlist);
        list.getChildAt(0).performLongClick();
        screen.onContextItemSelected(new RoboMenuItem(R.id.clear_wifi_password));
        confirm();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertEquals(app.getString(R.string.wifi_password_cleared), ShadowToast.getTextOfLatestToast());
    }

    // The directory's 802.1X network is set up from its AuthProcedure with the user's
    // account and the profile's CA certificate (registered by CertManager when the profile was
    // loaded, which CertificateActivity then reports as installed).
    @Test
    public void eapNetworkWithProfileCertificate() throws Exception {
        enterAccount("alice", "secret1");
        networks();
        scan(ap("ZainPass-EAP", GIS, "[WPA2-EAP-CCMP][ESS]"));
        tap("ZainPass-EAP");
        confirm();
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty(), 10);
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        WifiEnterpriseConfig eap = config.enterpriseConfig;
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, eap.getEapMethod());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, eap.getPhase2Method());
        assertEquals("alice@zainpass.test", eap.getIdentity());
        assertEquals("anonymous@zainpass.test", eap.getAnonymousIdentity());
        assertEquals("O=ZainPass,CN=ZainCA", eap.getCaCertificate().getSubjectX500Principal().getName());

        Activity certificates = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.certificates_installed), shadowOf(report).getMessage().toString());
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
        assertTrue(certificates.isFinishing());
    }

    // A directory whose AuthProcedure has the server certificate checked does not load when its
    // CA file cannot be read, as when the file is missing.
    @Test(expected = IOException.class)
    public void eapCertificateThatCannotBeReadStopsTheDirectory() throws Exception {
        File custom = new File(app.getCacheDir(), "Custom");
        custom.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(custom, "ZainCA.crt"))) {
            out.write("not a certificate".getBytes());
        }
        DirectoryParser parser = new DirectoryParser(WifiNetworkHelper.getUpdateInstance(app));
        parser.setCertificatePath(custom.getPath());
        try (InputStream directory = new FileInputStream("src/main/profile/ZainPassDirectory.XML")) {
            parser.readXML(directory);
        }
    }

    // On a network the directory does not know, the am-I-on probe finds a walled garden and
    // the user is asked to log on in the browser; once logged on there, the next check (screen on)
    // finds the Internet.
    @Test
    public void walledGardenPromptThenOnline() throws Exception {
        connect("CoffeeFree", CAFE);
        waitForDialog(R.string.PromptBrowserLogon, 15);
        confirm();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AuthState.UNAUTHENTICATED_ASSOCIATED, connection().getAuthState());

        logOnInBrowser("alice@zainpass.test", "secret1");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> connection().getAuthState() == AuthState.AUTHENTICATED, 15);
    }

    // With auto-connect turned on in the settings, a directory network seen long enough is
    // joined without the user.
    @Test
    public void autoConnectFromSettings() throws Exception {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference auto = (CheckBoxPreference) settings.getPreferenceManager().findPreference("autoconnect_checkbox");
        assertFalse(auto.isChecked());
        auto.performClick(settings.getPreferenceScreen());
        assertTrue(auto.isChecked());
        networks();
        scan(ap("ZainPass-Free", GIS, OPEN));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        Thread.sleep(11000);
        scan(ap("ZainPass-Free", GIS, OPEN));
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty(), 10);
        assertEquals(ConnectionMode.AUTO_CONN, connection().getConnectMode());
        assertEquals("\"ZainPass-Free\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    // A directory GIS network whose gateway has no authentication server is recorded as a
    // false positive: the app stays associated without logging in; once online (mobile data) the
    // list is checked and a daily alarm re-checks it, keeping a record not yet expired.
    @Test
    public void falsePositiveRecordedAndCheckedByAlarm() throws Exception {
        enterAccount("alice", "secret1");
        Portal.variant(Portal.Variant.NO_AUTH, true);
        connect("ZainPass", GIS);
        waitFor(() -> connection().getAuthState() == AuthState.UNAUTHENTICATED_ASSOCIATED && connection().isFalsePositive(), 20);
        assertTrue(FalsePositiveHandler.getInstance().isfalsepositiveNetwork("ZainPass", GIS));
        assertFalse(wifi.getConfiguredNetworks().isEmpty());

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowAlarmManager.ScheduledAlarm daily = waitForAlarm(FALSE_POSITIVES, 10);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(daily);
        run(1);
        assertTrue(FalsePositiveHandler.getInstance().isfalsepositiveNetwork("ZainPass", GIS));
        assertNotNull(waitForAlarm(FALSE_POSITIVES, 10));
    }

    // A roaming network raises the partner's roaming alert before connecting: reject leaves
    // it alone, accept connects.
    @Test
    public void roamingAlertRejectThenAccept() throws Exception {
        networks();
        scan(ap("ZainPass-Partner", GIS, OPEN));
        tap("ZainPass-Partner");
        waitForDialog(null, 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(2);
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        ShadowAlertDialog.reset();
        tap("ZainPass-Partner");
        waitForDialog(null, 10);
        confirm();
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty(), 10);
        assertEquals("\"ZainPass-Partner\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    // The Wi-Fi session limit: the warning alarm opens SessionLimitActivity; "extend" lets
    // the timeout start a new session, "disconnect" at the next warning logs off.
    @Test
    public void sessionLimitExtendThenDisconnect() throws Exception {
        enterAccount("alice", "secret1");
        connect("ZainPass", GIS);
        waitFor(() -> connection().getAuthState() == AuthState.AUTHENTICATED, 20);

        AlertDialog warning = sessionWarning();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fireSessionAlarm();
        assertEquals(2, alarms(SESSION).size());
        warning = sessionWarning();
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !Portal.loggedIn() && wifi.getConfiguredNetworks().isEmpty(), 10);
    }

    // A session limit without a warning time ends the session when its timeout goes off.
    @Test
    public void sessionLimitWithoutWarningEndsAtTimeout() throws Exception {
        enterAccount("alice", "secret1");
        PolicyManager.getInstance().getWIFISessionLimit().setWarnbefore(null);
        connect("ZainPass", GIS);
        waitFor(() -> connection().getAuthState() == AuthState.AUTHENTICATED, 20);

        fireSessionAlarm();
        waitFor(() -> !Portal.loggedIn() && wifi.getConfiguredNetworks().isEmpty(), 10);
    }

    // A WISPr element whose text follows a comment is read, and the parse ends.
    @Test
    public void gisReplyWithACommentBeforeTheText() throws Exception {
        GisMessageParser parser = new GisMessageParser();
        Thread parse = new Thread(() -> parser.parse("<WISPAccessGatewayParam><Redirect><MessageType>100</MessageType>"
                + "<ResponseCode>0</ResponseCode><LoginURL><!-- login -->https://portal.test/login</LoginURL></Redirect></WISPAccessGatewayParam>"));
        parse.setDaemon(true);
        parse.start();
        parse.join(10000);
        assertFalse(parse.isAlive());
        assertEquals("https://portal.test/login", parser.GetGISInfo().getLoginURL());
    }

    // A network in the manual-login list is not logged in by the app, even if the directory
    // has it: the user is asked to log on in the browser.
    @Test
    public void manualLoginListSkipsAppLogin() throws Exception {
        enterAccount("alice", "secret1");
        ManualNetworkLoginActivity manual = Robolectric.buildActivity(ManualNetworkLoginActivity.class).setup().get();
        manual.findViewById(R.id.btnAddNewItem).performClick();
        ViewGroup rows = (ViewGroup) manual.findViewById(R.id.parentView);
        ((EditText) rows.getChildAt(rows.getChildCount() - 2).findViewById(R.id.editText)).setText("ZainPass");
        assertTrue(manual.findViewById(R.id.btnSave).isEnabled());
        manual.findViewById(R.id.btnSave).performClick();
        assertTrue(manual.isFinishing());

        connect("ZainPass", GIS);
        waitForDialog(R.string.PromptBrowserLogon, 15);
        assertTrue(received("/portal/login").isEmpty());
    }

    // ---- the user ----

    /** The user opens the networks screen. */
    private NetworksActivity networks() {
        return screen = Robolectric.buildActivity(NetworksActivity.class).setup().get();
    }

    /** The user enters the account in the account settings. */
    private void enterAccount(String user, String password) throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        run(1);
        ((EditText) account.findViewById(R.id.EditTextID)).setText(user);
        ((EditText) account.findViewById(R.id.account_password)).setText(password);
        account.findViewById(R.id.btnOk).performClick();
        assertTrue(account.isFinishing());
    }

    /** The user picks ssid from the scan list and confirms; the device associates. */
    private void connect(String ssid, String bssid) throws Exception {
        networks();
        scan(ap(ssid, bssid, OPEN));
        tap(ssid);
        confirm();
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty(), 10);
        associate(ssid, bssid, -50);
        run(1);
    }

    private void tap(String ssid) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.ssidlist);
        list.performItemClick(null, shown().indexOf(ssid), 0);
        run(1);
    }

    private static void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
    }

    /** The user joins a captcha hotspot and solves the captcha in the app's browser, which is returned. */
    private BrowserActivity captchaLogin(String ssid, Portal.Variant variant) throws Exception {
        enterAccount("alice", "secret1");
        Portal.variant(variant, true);
        connect(ssid, GIS);
        Intent intent = waitForActivity(BrowserActivity.class, 30);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        solveCaptcha(shadowOf((WebView) browser.findViewById(R.id.help_webview)).getLastLoadedUrl());
        waitFor(() -> connection().getAuthState() == AuthState.AUTHENTICATED && Portal.loggedIn(), 30);
        return browser;
    }

    /** The user reads the word on the captcha page and types it in (the browser posts the form). */
    private static void solveCaptcha(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = page.getInputStream();
        Matcher word = Pattern.compile("id=\"challenge\">([^<]+)<").matcher(new String(in.readAllBytes(), "UTF-8"));
        in.close();
        assertTrue(word.find());
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write(("answer=" + word.group(1)).getBytes("UTF-8"));
        assertEquals(200, form.getResponseCode());
    }

    /** The user logs on at the portal's login page in the browser (which trusts the portal like the device). */
    private static void logOnInBrowser(String user, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("portal", Portal.certificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection form = (HttpsURLConnection) new URL(Portal.loginUrl()).openConnection();
        form.setSSLSocketFactory(tls.getSocketFactory());
        form.setDoOutput(true);
        form.getOutputStream().write(("UserName=" + URLEncoder.encode(user, "UTF-8") + "&Password=" + password).getBytes("UTF-8"));
        assertEquals(200, form.getResponseCode());
        assertTrue(Portal.loggedIn());
    }

    /** The session warning alarm goes off; the app shows SessionLimitActivity, whose dialog is returned. */
    private AlertDialog sessionWarning() throws Exception {
        fireSessionAlarm();
        Intent started = waitForActivity(SessionLimitActivity.class, 10);
        Robolectric.buildActivity(SessionLimitActivity.class, started).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The earliest session limit alarm goes off. */
    private void fireSessionAlarm() throws Exception {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(waitForAlarm(SESSION, 10));
        run(1);
    }

    /** The pending alarms that broadcast action, earliest first. */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                found.add(alarm);
        Collections.sort(found);
        return found;
    }

    private ShadowAlarmManager.ScheduledAlarm waitForAlarm(String action, int seconds) throws Exception {
        waitFor(() -> !alarms(action).isEmpty(), seconds);
        return alarms(action).get(0);
    }

    /** Waits for a dialog showing the message (any dialog when null). */
    private void waitForDialog(Integer message, int seconds) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && (message == null
                    || texts(dialog.getWindow().getDecorView()).contains(app.getString(message)));
        }, seconds);
    }

    private List<String> shown() {
        ListView list = (ListView) screen.findViewById(R.id.ssidlist);
        List<String> ssids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ssids.add(((WifiNetwork) list.getAdapter().getItem(i)).ssid);
        return ssids;
    }

    private View row(int position) {
        ListView list = (ListView) screen.findViewById(R.id.ssidlist);
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    // ---- the device (Robolectric's Wi-Fi and connectivity shadows) ----

    private ConnectionManager connection() {
        return ConnectionManager.getInstance(app);
    }

    private static ScanResult ap(String ssid, String bssid, String caps) {
        return ShadowScanResult.newInstance(ssid, bssid, caps, -50, 2412);
    }

    /** A scan finds these access points. */
    private void scan(ScanResult... found) throws Exception {
        shadowOf(wifi).setScanResults(Arrays.asList(found));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> !shown().isEmpty(), 10);
    }

    /** The device associates with ssid at bssid (its saved network, else the first saved one) and gets an address, as Android tells it. */
    public static void associate(String ssid, String bssid, int rssi) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        int id = saved.isEmpty() ? 1 : saved.get(0).networkId; // else one the user saved outside the app
        for (WifiConfiguration c : saved)
            if (("\"" + ssid + "\"").equals(c.SSID))
                id = c.networkId;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401a8c0;
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(connected, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_BSSID, bssid));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static List<String> received(String path) throws Exception {
        return StandInServer.start().received(path);
    }

    /** Waits until the app starts an activity of type, and returns its intent. */
    private Intent waitForActivity(Class<? extends Activity> type, int seconds) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
            if (next == null && screen != null)
                next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
                started[0] = next;
            return started[0] != null;
        }, seconds);
        return started[0];
    }

    /** Lets the app run until done holds, for at most the given seconds of host time. */
    private static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Lets the app run for about the given seconds of device time. */
    private static void run(int seconds) throws Exception {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }
}
