package com.ValvoZa.ZainPass.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.security.KeyStore;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWifiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Service.ClientProvisioning;
import com.ValvoZa.ZainPass.Ui.ActivationBrowser;
import com.ValvoZa.ZainPass.Ui.ActivationJsInterface;
import com.ValvoZa.ZainPass.Util.EncryptionUtil;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.Ui.AccountActivity;
import com.ValvoZa.ZainPass.Ui.ActivationActivity;
import com.ValvoZa.ZainPass.Ui.LauncherActivity;
import com.ValvoZa.ZainPass.Ui.MainDashboardActivity;
import com.ValvoZa.ZainPass.Ui.WelcomeActivity;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationDialog;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;

import standin.Portal;
import standin.Provisioning;
import standin.StandInServer;

/**
 * Activation and profile jobs (J2-J7), each from the screen or entry point that starts it,
 * through ProvisionManager and the stand-in provisioning server. The test plays the host: it
 * starts the activities the app starts, closes those it finishes and resumes the one below.
 */
@RunWith(ActivationJobsTest.NewProcess.class)
@Config(shadows = ActivationJobsTest.NamedWifiLock.class)
public class ActivationJobsTest {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
    private static final String GIS = "02:00:00:00:00:01";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.clearReceived();
        Provisioning.reset();
    }

    /** J2: profile ID and PIN on the activation screen; the profile is loaded and the dashboard shown. */
    @Test
    public void activationByProfileIdAndPin() throws Exception {
        activate(Provisioning.PIN);
        assertTrue(top() instanceof MainDashboardActivity);
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals("1234", ConfigManager.getInstance(App.getContext()).getProfileID());
        assertTrue(server.received("/sqm/activation").get(0).contains("<status>Activated</status>"));
        assertTrue(StandInServer.form(server.received("/activation/log").get(0)).get("activatelog").contains("\"Status\":\"Activated\""));
    }

    /** A wrong PIN is refused: the error is shown and the client stays unactivated. */
    @Test
    public void wrongPinIsRefused() throws Exception {
        activate("9999");
        assertTrue(top() instanceof ActivationActivity);
        assertEquals(0, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertTrue(server.received("/sqm/activation").get(0).contains("<status>NotActivated</status>"));
    }

    /** J3: a clientx: link with profile, PIN and credentials activates, then restarts the app. */
    @Test
    public void activationFromALink() throws Exception {
        startApp();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("clientx://activate?pid=1234&pin=" + Provisioning.PIN + "&username=jdoe&password=secret")));
        runUntil(() -> top() instanceof MainDashboardActivity);
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals("jdoe", UserPref.getInstance(App.getContext()).getUserName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** J3: a silent clientx: link goes to the ClientProvisioning service, which broadcasts its result. */
    @Test
    public void silentLinkActivatesThroughTheService() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra(ClientProvisioning.resultExtra, -1));
            }
        }, new IntentFilter(ClientProvisioning.resultAction));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("clientx://activate?pid=1234&pin=" + Provisioning.PIN + "&silentmode=Y")));
        Intent service;
        do
            service = shadowOf((Application) App.getContext()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(ClientProvisioning.class.getName()));
        Robolectric.buildService(ClientProvisioning.class, service).create().startCommand(0, 1);
        runUntil(() -> !results.isEmpty());
        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
    }

    /**
     * J4: web activation. Robolectric's WebView runs no page script, so the test plays the
     * WebView: it loads the activation page with what the app posts, submits the page's form with
     * the profile ID and PIN the user types, and runs the script the page-finished callback asks
     * for, which hands the page's hidden fields to the app's HTMLOUT bridge.
     */
    @Test
    public void webActivation() throws Exception {
        startApp();
        // what WelcomeActivityEx "Activate by e-mail" opens once the am-I-on probe answers
        start(new Intent(App.getContext(), ActivationBrowser.class).putExtra("ACTIVATION_URL",
                ConfigManager.getInstance(App.getContext()).getActivationServerURL()));
        WebView web = (WebView) top().findViewById(R.id.help_webview);
        String url = top().getIntent().getStringExtra("ACTIVATION_URL");
        String posted = "publicKey=" + URLEncoder.encode(EncryptionUtil.getPublicKey(), "UTF-8");
        assertTrue(post(url, posted).contains("name=\"profileid\""));
        String page = post(url, posted + "&profileid=1234&pin=" + Provisioning.PIN);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((ActivationJsInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
                .processHTML(Provisioning.field(page, "activationData"), Provisioning.field(page, "decryptKey"));
        runUntil(() -> top() instanceof MainDashboardActivity);
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals("1234", ConfigManager.getInstance(App.getContext()).getProfileID());
    }

    /** J6: an update whose profile carries a deactivate action deactivates the client. */
    @Test
    public void updateCarryingADeactivateActionDeactivates() throws Exception {
        activate(Provisioning.PIN);
        Provisioning.publish("1234", Provisioning.PIN, "2", "Custom/EventActions.xml", "<CustomEventActions><Events><Event name=\"OnActivation\">"
                + "<Actions><Action name=\"Deactivate\" scope=\"PRIVATE\"><DeactivateAction/></Action></Actions></Event></Events></CustomEventActions>");
        menu(R.string.option_about);
        click(R.string.about_update);
        // the user confirms the notices in front of it (the profile's "ready" notice)
        runUntil(() -> showing(R.string.client_deactivated) || confirmNotice() && false);
        assertEquals(0, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals(0, App.getContext().getDir("Profile", 0).list().length);
    }

    /** J6: the authorization check after a hotspot login rejects the user: told, and logged off. */
    @Test
    public void authorizationRejectDisconnects() throws Exception {
        activate(Provisioning.PIN);
        Provisioning.reject("alice@zainpass.test");
        loginAtHotspot();
        runUntil(() -> showing(R.string.unauthorized_access_msg));
        assertEquals(AuthorizationResult.Rejected, AuthorizationManager.getInstance().getAuthorizationResult());
        runUntil(() -> !Portal.loggedIn());
    }

    /** J6: the authorization check tells the client to switch profile: the new one is loaded. */
    @Test
    public void authorizationSwitchesProfile() throws Exception {
        activate(Provisioning.PIN);
        Provisioning.publish("5678", "1357", "1");
        Provisioning.switchProfile("alice@zainpass.test", "5678");
        loginAtHotspot();
        runUntil(() -> "5678".equals(ConfigManager.getInstance(App.getContext()).getProfileID()));
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
    }

    /**
     * J7: a profile with SIM registration. During activation the SIM texts a code to the service's
     * number and the service signs the device in; the registration pages end on the dashboard,
     * which tells that the registration is complete.
     */
    @Test
    public void simRegistrationDuringActivation() throws Exception {
        TelephonyManager telephony = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        Provisioning.publish("1234", Provisioning.PIN, "1", "Custom/AccurisParams.xml", "<AccurisParams><Host>http://127.0.0.1:"
                + Integer.getInteger("standin.port", 8080) + "/accuris</Host><Realm>zainpass.test</Realm><ServiceName>ZainPass SIM</ServiceName>"
                + "<ProductURL>http://zainpass.test/sim</ProductURL><SMSCode>5555</SMSCode></AccurisParams>");
        activate(Provisioning.PIN);
        runUntil(() -> showing(R.string.accuris_registration_success));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5555", sms.getDestinationAddress());
        assertEquals("sim" + sms.getText(), UserPref.getInstance(App.getContext()).getUserName());
    }

    /** J5: "activate later" loads the bundled profile. */
    @Test
    public void activateLaterLoadsTheBundledProfile() throws Exception {
        startApp();
        click(R.string.welcome_activate_later);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> top() instanceof MainDashboardActivity);
        assertEquals(1, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals("1234", ConfigManager.getInstance(App.getContext()).getProfileID());
    }

    /** J6: Update on the About screen brings the newer profile version the server holds. */
    @Test
    public void manualUpdateBringsTheNewerProfile() throws Exception {
        activate(Provisioning.PIN);
        Provisioning.publish("1234", Provisioning.PIN, "2");
        menu(R.string.option_about);
        click(R.string.about_update);
        runUntil(() -> showing(R.string.update_successful));
        assertEquals("2", ConfigManager.getInstance(App.getContext()).getProfileVersion());
    }

    /** An update that brings no new version changes nothing. */
    @Test
    public void updateWithoutNewVersionChangesNothing() throws Exception {
        activate(Provisioning.PIN);
        long profileTime = App.getContext().getDir("Profile", 0).listFiles()[0].lastModified();
        menu(R.string.option_about);
        click(R.string.about_update);
        runUntil(() -> showing(R.string.no_updates_available));
        assertEquals("1", ConfigManager.getInstance(App.getContext()).getProfileVersion());
        assertEquals(profileTime, App.getContext().getDir("Profile", 0).listFiles()[0].lastModified());
    }

    /** J6: a day after the last update, the screen coming on starts the automatic update. */
    @Test
    public void automaticUpdateAfterADay() throws Exception {
        activate(Provisioning.PIN);
        Provisioning.publish("1234", Provisioning.PIN, "2");
        android.preference.PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putLong("lastupdate", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runUntil(() -> "2".equals(ConfigManager.getInstance(App.getContext()).getProfileVersion()));
    }

    // ------------------------------------------------------------------ the user's part

    /** From the welcome screen, activates profile 1234 with the given PIN on the activation screen. */
    private void activate(String pin) throws Exception {
        startApp();
        click(R.string.welcome_activate_code);
        ((TextView) top().findViewById(R.id.profileid_edit)).setText("1234");
        ((TextView) top().findViewById(R.id.pin_edit)).setText(pin);
        ((TextView) top().findViewById(R.id.email_edit)).setText("user@zainpass.test");
        top().findViewById(R.id.btnOk).performClick();
        runUntil(() -> top() instanceof MainDashboardActivity || showing(R.string.provision_msg_wrongpin));
    }

    /**
     * The user enters the account, opens the network list from the dashboard and picks the GIS
     * hotspot; the device associates (Robolectric's Wi-Fi shadows) and the app logs in at the
     * hotspot's portal.
     */
    private void loginAtHotspot() throws Exception {
        Portal.reset();
        Portal.account("alice@zainpass.test", "secret1");
        trustPortal();
        start(new Intent(App.getContext(), AccountActivity.class));
        step();
        ((TextView) top().findViewById(R.id.EditTextID)).setText("alice");
        ((TextView) top().findViewById(R.id.account_password)).setText("secret1");
        top().findViewById(R.id.account_save_password).performClick();
        top().findViewById(R.id.btnOk).performClick();
        step();
        top().findViewById(R.id.k2connstatus).performClick();
        step();
        WifiManager wifi = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("ZainPass", GIS, "[ESS]", -50, 2412)));
        App.getContext().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) top().findViewById(R.id.ssidlist);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        step();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> !wifi.getConfiguredNetworks().isEmpty());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("ZainPass");
        shadowOf(info).setBSSID(GIS);
        shadowOf(info).setNetworkId(wifi.getConfiguredNetworks().get(0).networkId);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401a8c0;
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(connected, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(cm).setActiveNetworkInfo(connected);
        App.getContext().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_BSSID, GIS));
        App.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(Portal::loggedIn);
    }

    /** The device trusts the portal's certificate: it is in the platform's trust store. */
    private static void trustPortal() throws Exception {
        File file = File.createTempFile("trusted", ".p12");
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

    /** Launches the app as the launcher does, accepts the first-launch notice, until the welcome screen. */
    private void startApp() throws Exception {
        start(new Intent(App.getContext(), LauncherActivity.class));
        for (int i = 0; i < 30 && !(top() instanceof WelcomeActivity); i++) {
            step();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing())
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(top() instanceof WelcomeActivity);
    }

    /** Clicks the button of the top screen that shows text. */
    private void click(int text) throws Exception {
        assertTrue(clickIn(top().getWindow().getDecorView(), top().getString(text)));
        step();
    }

    private static boolean clickIn(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickIn(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Opens the options menu of the top screen's action bar and picks the item labelled text. */
    private void menu(int text) throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        top().getWindow().getDecorView().findViewsWithText(found, "settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (top().getString(text).equals(String.valueOf(items.getAdapter().getItem(i))))
                shadowOf(dialog).clickOnItem(i);
        step();
    }

    private void dialogButton(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        step();
    }

    /** What the WebView does for a page: POST the form data to url, return the page. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Presses OK on an in-app notice (the notifications engine's dialog) a screen shows; true if there was one. */
    private boolean confirmNotice() {
        for (ActivityController<? extends Activity> c : stack)
            for (Fragment f : ((FragmentActivity) c.get()).getSupportFragmentManager().getFragments())
                if (f instanceof NotificationDialog && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    ((AlertDialog) ((DialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                }
        return false;
    }

    /** Whether a dialog with the message text is showing. */
    private static boolean showing(int text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && App.getContext().getString(text).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                return true;
        return false;
    }

    // ------------------------------------------------------------------ the host's part

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the app run until condition holds (at most half a minute). */
    private void runUntil(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
            step();
        assertTrue(condition.getAsBoolean());
    }

    /** One turn of the host: runs what is due, starts what was started, closes what finished. */
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(50);
        Deque<Intent> started = new ArrayDeque<Intent>();
        Intent next;
        while ((next = shadowOf((Application) App.getContext()).getNextStartedActivity()) != null)
            started.push(next);
        for (Intent intent : started)
            if (intent.resolveActivity(App.getContext().getPackageManager()) != null)
                start(intent);
        ActivityController<? extends Activity> oldTop = stack.peek();
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack))
            if (c.get().isFinishing()) {
                if (c == oldTop)
                    c.pause();
                c.stop().destroy();
                stack.remove(c);
            }
        if (!stack.isEmpty() && stack.peek() != oldTop)
            stack.peek().resume();
    }

    /** Starts an activity as Android does (CLEAR_TOP and NO_HISTORY included). */
    private void start(Intent intent) throws Exception {
        String name = intent.resolveActivity(App.getContext().getPackageManager()).getClassName();
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (ActivityController<? extends Activity> c : stack)
            if (clearTop && type.isInstance(c.get()))
                for (ActivityController<? extends Activity> above : stack) {
                    above.get().finish();
                    if (above == c)
                        break;
                }
        if (!stack.isEmpty()) {
            if ((top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0)
                top().finish();
            stack.peek().pause();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Runs each test in a new app process, as after the app was stopped: Robolectric keeps one
     * class loader for all tests, so the app's singletons (and the support library's local
     * broadcast manager), and the contexts, preferences and directories its classes hold, are
     * dropped, and its event listeners detached, before the test's App is created.
     */
    public static final class NewProcess extends RobolectricTestRunner {
        public NewProcess(Class<?> type) throws InitializationError {
            super(type);
        }

        /** The stand-in servers are loaded once per JVM, outside the sandboxes, as other job tests do. */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("standin.").build();
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped) throws Throwable {
            ClassLoader loader = sandbox.getRobolectricClassLoader();
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            List<Class<?>> held = new ArrayList<Class<?>>();
            for (String name : new String[] { "android.content.Context", "android.content.SharedPreferences", "java.io.File" })
                held.add(loader.loadClass(name));
            Path classes = Paths.get("target", "classes");
            List<String> names = Files.walk(classes).filter(f -> f.toString().endsWith(".class"))
                    .map(f -> classes.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "")).collect(Collectors.toList());
            names.add("android.support.v4.content.LocalBroadcastManager");
            for (String name : names) {
                Class<?> type = Class.forName(name, false, loader);
                if (unsafe.shouldBeInitialized(type))
                    continue;
                for (Field field : type.getDeclaredFields()) {
                    Class<?> fieldType = field.getType();
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || fieldType.isPrimitive())
                        continue;
                    field.setAccessible(true);
                    if ((fieldType.isAssignableFrom(type) && names.contains(fieldType.getName()))
                            || held.stream().anyMatch(h -> h.isAssignableFrom(fieldType)))
                        field.set(null, null);
                    else if (name.endsWith(".EventMgr.EventManager") && field.getName().equals("listeners"))
                        ((Map<?, ?>) field.get(null)).clear();
                }
            }
            super.beforeTest(sandbox, method, bootstrapped);
        }
    }

    /** Robolectric builds its WifiLock without a binder, so the lock's own toString would fail. */
    @Implements(WifiManager.WifiLock.class)
    public static class NamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        public String toString() {
            return "WifiLock{held=" + isHeld() + "}";
        }
    }
}
