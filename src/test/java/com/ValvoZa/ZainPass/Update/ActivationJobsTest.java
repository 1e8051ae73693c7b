package com.ValvoZa.ZainPass.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSmsManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Service.ClientProvisioning;
import com.ValvoZa.ZainPass.Ui.AccountActivity;
import com.ValvoZa.ZainPass.Ui.ActivationActivity;
import com.ValvoZa.ZainPass.Ui.ActivationBrowser;
import com.ValvoZa.ZainPass.Ui.ActivationJsInterface;
import com.ValvoZa.ZainPass.Ui.LauncherActivity;
import com.ValvoZa.ZainPass.Ui.MainDashboardActivity;
import com.ValvoZa.ZainPass.Ui.SplashActivity;
import com.ValvoZa.ZainPass.Ui.WelcomeActivity;
import com.ValvoZa.ZainPass.Ui.WelcomeActivityEx;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationDialog;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.EncryptionUtil;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.connectionquality.QualityJobsTest;

import standin.Portal;
import standin.Provisioning;
import standin.StandInServer;

/**
 * Activation and profile jobs, each from the screen or entry point that starts it,
 * through ProvisionManager and the stand-in provisioning server. The test plays the host: it
 * starts the activities the app starts, closes those it finishes and resumes the one below.
 */
@RunWith(QualityJobsTest.FreshProcess.class)
@Config(shadows = WifiJobsTest.NamedWifiLock.class)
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

    /** Profile ID and PIN on the activation screen; the profile is loaded and the dashboard shown. */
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
        assertTrue(top() instanceof ActivationActivity && showing(R.string.provision_msg_wrongpin));
        assertEquals(0, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertTrue(server.received("/sqm/activation").get(0).contains("<status>NotActivated</status>"));
    }

    /** A clientx: link with profile, PIN and credentials activates, then restarts the app. */
    @Test
    public void activationFromALink() throws Exception {
        startApp();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("clientx://activate?pid=1234&pin=" + Provisioning.PIN + "&username=jdoe&password=secret")));
        runUntil(() -> top() instanceof MainDashboardActivity);
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals("jdoe", UserPref.getInstance(App.getContext()).getUserName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * A silent clientx: link goes to the ClientProvisioning service, which broadcasts its result.
     * A refused request (an unknown profile, answered 404) leaves the next one unharmed.
     */
    @Test
    public void silentLinkActivatesThroughTheService() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra(ClientProvisioning.resultExtra, -1));
            }
        }, new IntentFilter(ClientProvisioning.resultAction));
        for (String pid : new String[] { "9876", "1234" }) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("clientx://activate?pid=" + pid + "&pin=" + Provisioning.PIN + "&silentmode=Y")));
            Intent service;
            do
                service = shadowOf((Application) App.getContext()).getNextStartedService();
            while (!service.getComponent().getClassName().equals(ClientProvisioning.class.getName()));
            Robolectric.buildService(ClientProvisioning.class, service).create().startCommand(0, 1);
            final int sent = results.size() + 1;
            runUntil(() -> results.size() >= sent);
        }
        assertNotEquals(Integer.valueOf(0), results.get(0));
        assertEquals(Integer.valueOf(0), results.get(1));
        assertEquals(2, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
    }

    /**
     * Web activation. Robolectric's WebView runs no page script, so the test plays the
     * WebView: it loads the activation page with what the app posts, submits the page's form with
     * the profile ID and PIN the user types, and runs the script the page-finished callback asks
     * for, which hands the page's hidden fields to the app's HTMLOUT bridge.
     */
    @Test
    public void webActivation() throws Exception {
        startApp();
        Portal.reset();
        Portal.online(true); // the device is online over mobile data
        start(new Intent(App.getContext(), WelcomeActivityEx.class)); // the welcome screen that offers it
        click(R.string.welcome_activate_email);
        runUntil(() -> top() instanceof ActivationBrowser);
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

    /** An update whose profile carries a deactivate action deactivates the client. */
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
        assertFalse(new File(App.getContext().getApplicationInfo().dataDir, "databases").exists());
    }

    /** The authorization check after a hotspot login rejects the user: told, and logged off. */
    @Test
    public void authorizationRejectDisconnects() throws Exception {
        activate(Provisioning.PIN);
        Provisioning.reject("alice@zainpass.test");
        loginAtHotspot();
        runUntil(() -> showing(R.string.unauthorized_access_msg) || confirmNotice() && false);
        assertEquals(AuthorizationResult.Rejected, AuthorizationManager.getInstance().getAuthorizationResult());
        runUntil(() -> !Portal.loggedIn());
    }

    /** The authorization check tells the client to switch profile: the new one is loaded. */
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
     * A profile with SIM registration. During activation the SIM texts a code to the service's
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

    /**
     * On the splash: the loaded profile's SIM registration is still pending (as a bundle leaves
     * it when the SIM was not ready). At the next start the splash registers the SIM and opens the
     * dashboard, which tells that the registration is complete.
     */
    @Test
    public void pendingSimRegistrationRunsOnTheSplash() throws Exception {
        activateLater();
        File params = new File(App.getContext().getDir("Profile", 0), "Custom/AccurisParams.xml");
        params.getParentFile().mkdirs();
        Files.write(params.toPath(), ("<AccurisParams><Host>http://127.0.0.1:" + Integer.getInteger("standin.port", 8080)
                + "/accuris</Host><Realm>zainpass.test</Realm><ServiceName>ZainPass SIM</ServiceName>"
                + "<ProductURL>http://zainpass.test/sim</ProductURL><SMSCode>5555</SMSCode></AccurisParams>").getBytes("UTF-8"));
        ConfigManager.getInstance(App.getContext()).loadConfig();
        ApplicationPrefs.getInstance(App.getContext()).setActivatedState(0);
        shadowOf((TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ((App) App.getContext()).setSplashDisplayed(false);
        start(new Intent(App.getContext(), MainDashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        runUntil(() -> top() instanceof SplashActivity);
        runUntil(() -> showing(R.string.accuris_registration_success));
        assertEquals("5555", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    /** "activate later" loads the bundled profile. */
    @Test
    public void activateLaterLoadsTheBundledProfile() throws Exception {
        activateLater();
        assertEquals(1, ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState());
        assertEquals("1234", ConfigManager.getInstance(App.getContext()).getProfileID());
    }

    /** Update on the About screen brings the newer profile version the server holds. */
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

    /** A day after the last update, the screen coming on starts the automatic update. */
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

    /** "Activate later" on the welcome screen, up to the dashboard. */
    private void activateLater() throws Exception {
        startApp();
        click(R.string.welcome_activate_later);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> top() instanceof MainDashboardActivity);
    }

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
        WifiJobsTest.trustPortal();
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
        WifiJobsTest.associate("ZainPass", GIS, -50);
        runUntil(Portal::loggedIn);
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
}
