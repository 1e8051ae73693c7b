package com.evtavia.rtn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ValvoZa.ZainPass.Auth.DSService;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Wlan.AuthState;
import com.ValvoZa.ZainPass.Wlan.ConnectionAction;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.session.SessionStore;

import standin.Portal;
import standin.Provisioning;
import standin.Rtn;
import standin.StandInServer;

/**
 * The RTN job and the DS login job, driven by ConnectionManager's connection states as
 * the device's Wi-Fi broadcasts move it: RTN reports and the pre-login check over DNS to
 * standin.Rtn, the ECDH key exchange and the CDB upload over HTTP, and the DS sign-in through the
 * native ixvirio-jni stand-in (stubs/native). The app is activated by profile ID and PIN, which
 * brings the dialer ID that the HTTP key exchange and the DS registration start from.
 */
@RunWith(WifiJobsTest.FreshProcess.class)
@Config(shadows = WifiJobsTest.NamedWifiLock.class)
public class RtnJobsTest {

    private static final String NAI = "alice@zainpass.test";
    private static final String PASSWORD = "secret1";

    private Application app;
    private StandInServer server;
    private String dialerId;
    private ServiceController<DSService> dsService;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.clearReceived();
        Rtn.reset();
        Portal.reset();
        Portal.account(NAI, PASSWORD);
        WifiJobsTest.trustPortal();
        app = (Application) App.getContext();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // the user's account and auto-connect switch (Account and Settings screens)
        UserPref prefs = UserPref.getInstance(app);
        prefs.setCredentials("", "alice", "zainpass.test", true);
        prefs.setPassword(PASSWORD);
        prefs.setAutoconnect(true);
        // "activate later" with the bundled profile, then activation by profile ID and PIN
        ProvisionManager.getInstance(app).loadFromBundle();
        waitFor(() -> ApplicationPrefs.getInstance(app).getAppActivatedState() == 1);
        ProvisionManager.getInstance(app).doProvision("1234", Provisioning.PIN, "", false, null, false);
        // once activated the app asks for its client (dialer) ID, as it does at each start
        waitFor(() -> ApplicationPrefs.getInstance(app).getAppActivatedState() == 2
                && !"00000".equals(dialerId = ApplicationPrefs.getInstance(app).getClientID()));
        // the client ID arrived: the RTN key is agreed over HTTP
        waitFor(() -> ApplicationPrefs.getInstance(app).getRTNKey() != null);
    }

    // The key agreed over HTTP when the client ID came; on a GIS hotspot the connect attempt
    // (state 12), the pre-auth with the encrypted credentials (14) that the stand-in decrypts, the
    // success report (20) and the CDB record, uploaded.
    @Test
    public void rtnReportsThePreLoginCheckAndUploadsTheRecord() throws Exception {
        assertEquals(1, server.received("/rtn/keyexchange").size());
        assertTrue(server.received("/rtn/keyexchange").get(0).contains("\"Meta\":\"" + dialerId + "\""));

        associate("ZainPass", "02:00:00:00:00:01");
        waitFor(() -> !Rtn.records().isEmpty());
        List<String> messages = Rtn.messages();
        assertTrue(messages.toString(), messages.contains("2 " + dialerId + " ZainPass 02:00:00:00:00:01 100 192.168.1.20"));
        assertTrue(messages.toString(), messages.contains("10 " + dialerId + " {\"u\":\"" + NAI + "\",\"p\":\"" + PASSWORD + "\"}"));
        assertTrue(messages.toString(), messages.contains("9 " + dialerId + " ZainPass 02:00:00:00:00:01"));
        assertTrue(Portal.loggedIn());
        String record = Rtn.records().get(0);
        assertTrue(record, record.contains("\"dialerID\":\"" + dialerId + "\"") && record.contains("\"Status\":\"1\""));
    }

    // A pre-auth answered AUTH_INVALID_JSON_OR_BAD_KEY: one new key exchange (over DNS), one retry.
    @Test
    public void badKeyAnswerExchangesANewKeyAndRetriesOnce() throws Exception {
        Rtn.reset(); // the server restarts and no longer knows the key
        associate("ZainPass", "02:00:00:00:00:01");
        waitFor(() -> events(10).size() == 2);
        List<String> sent = events(10, 11);
        assertEquals(sent.toString(), 3, sent.size());
        assertEquals("10 " + dialerId + " null", sent.get(0));
        assertTrue(sent.get(1), sent.get(1).startsWith("11 " + dialerId + " "));
        assertEquals("10 " + dialerId + " {\"u\":\"" + NAI + "\",\"p\":\"" + PASSWORD + "\"}", sent.get(2));
        RtnResult reply = new RtnResult();
        waitFor(() -> ConnectionManager.getInstance(app).getRTNAuthAttemptResponse(false, reply) && reply.status == AuthResult.AUTH_SUCCESS);
    }

    // NOT_AN_IPASS_NETWORK for the connect attempt: no pre-auth, no portal login, the failure reported.
    @Test
    public void answerForANetworkThatIsNotTheServicesStopsTheLogin() throws Exception {
        Rtn.addForeignAccessPoint("02:00:00:00:00:09");
        associate("ZainPass", "02:00:00:00:00:09");
        waitFor(() -> events(0).size() > 0);
        run(5);
        assertEquals("0 " + dialerId + " LocationNotGisCapable ZainPass 02:00:00:00:00:09", events(0).get(0));
        assertTrue(events(10).isEmpty());
        assertTrue(server.received("/portal/login").isEmpty());
        assertEquals(AuthState.UNAUTHENTICATED_ASSOCIATED, ConnectionManager.getInstance(app).getAuthState());
    }

    // DSService registers and logs in through the native library (result broadcast 50, then
    // online); disconnecting logs out.
    @Test
    public void dsRegistersLogsInAndOutThroughTheNativeLibrary() throws Exception {
        waitFor(() -> startServices() && SessionStore.getInstance(app).isDsRegistered());
        associate("ZainPass-DS", "02:00:00:00:00:05");
        waitFor(() -> startServices() && ConnectionManager.getInstance(app).getAuthState() == AuthState.AUTHENTICATED);
        boolean result = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            result |= "com.iPass.intent.DSLoginComplete".equals(sent.getAction()) && sent.getIntExtra("results", 0) == 50;
        assertTrue(result);
        ConnectionManager.getInstance(app).disconnect(ConnectionAction.NONE);
        run(1);
        assertEquals(AuthState.UNAUTHENTICATED, ConnectionManager.getInstance(app).getAuthState());
    }

    // ---- the device (Robolectric) ----

    /** Android runs the services the app started: DSService is created once, then gets each start. */
    private boolean startServices() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;)
            if (DSService.class.getName().equals(started.getComponent().getClassName())) {
                if (dsService == null)
                    dsService = Robolectric.buildService(DSService.class, started).create();
                dsService.withIntent(started).startCommand(0, 1);
            }
        return true;
    }

    /** The device associates with ssid at bssid and gets an address. */
    private void associate(String ssid, String bssid) throws Exception {
        WifiJobsTest.associate(ssid, bssid, -50);
        run(1);
    }

    /** The RTN messages of these events that the stand-in received, oldest first. */
    private static List<String> events(int... codes) {
        List<String> found = new ArrayList<String>();
        for (String message : Rtn.messages())
            for (int code : codes)
                if (message.startsWith(code + " "))
                    found.add(message);
        return found;
    }

    /** Lets the device run until done says so, for at most 60 s of device time. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 240 && !done.call(); i++)
            run(0);
        assertTrue("timed out", done.call());
    }

    /** Lets the app run for about the given seconds of device time (at least a quarter second). */
    private static void run(int seconds) throws Exception {
        for (int i = 0; i <= seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(60);
        }
    }
}
