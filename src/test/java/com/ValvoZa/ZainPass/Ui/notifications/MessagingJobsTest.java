package com.ValvoZa.ZainPass.Ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.StartHost;
import com.ValvoZa.ZainPass.Service.ClientProvisioning;
import com.ValvoZa.ZainPass.Ui.AboutActivity;
import com.ValvoZa.ZainPass.Ui.BaseActivity;
import com.ValvoZa.ZainPass.Ui.GcmActivity;
import com.ValvoZa.ZainPass.Ui.MainDashboardActivity;
import com.ValvoZa.ZainPass.Ui.NotificationReceiver;
import com.ValvoZa.ZainPass.Ui.StartActivity;
import com.ValvoZa.ZainPass.Ui.TakeATourActivity;
import com.ValvoZa.ZainPass.Ui.UsageDashboard;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.NotificationService;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;
import com.ValvoZa.ZainPass.analytics.PrefKey;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.connectionquality.QualityJobsTest;
import com.google.analytics.tracking.android.EasyTracker;

import standin.Messaging;
import standin.Provisioning;
import standin.StandInServer;

/**
 * The messaging jobs: in-app notifications and event actions, status-bar notifications, push
 * messages, analytics and logs, each from where the app starts it.
 */
@RunWith(QualityJobsTest.FreshProcess.class)
public class MessagingJobsTest {

    /** The first launch shows the bundled welcome; Continue completes the first launch. */
    @Test
    public void firstLaunchWelcomeFromTheBundledEventActions() throws Exception {
        StandInServer.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForDialog("Welcome to ZainPass").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            idle();
            next = shadowOf(start).getNextStartedActivity();
        }
        assertEquals(MainDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ApplicationPrefs.getInstance(App.getContext()).isFirstLaunch());
    }

    /**
     * The first launch registers for push and posts the record; a pushed message becomes a
     * status-bar notification opening GcmActivity, whose acknowledgement is posted once online.
     */
    @Test
    public void pushMessageIsShownAndAcknowledged() throws Exception {
        StandInServer.start();
        completeFirstLaunch();
        String regId = "gcm:com.ValvoZa.ZainPass:123456789012";
        for (int i = 0; i < 50 && Messaging.registration(regId) == null; i++)
            idle();
        assertEquals("local-push-key", Messaging.registration(regId).get("pushApiKey"));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(App.getContext().getPackageName())
                .putExtra("message", "Free Wi-Fi at the airport").putExtra("job", "job-7");
        App.getContext().sendBroadcast(push);
        Notification shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            idle();
            for (Notification n : shadowOf(notificationManager()).getAllNotifications())
                if ("Free Wi-Fi at the airport".equals(n.extras.getString(Notification.EXTRA_TITLE)))
                    shown = n;
        }
        assertNotNull(shown);

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(GcmActivity.class, open).setup();
        assertEquals("Free Wi-Fi at the airport", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(Messaging.acknowledged(regId).isEmpty());
        goOnline(ConnectivityManager.TYPE_WIFI);
        for (int i = 0; i < 50 && Messaging.acknowledged(regId).isEmpty(); i++)
            idle();
        assertEquals(Arrays.asList("job-7"), Messaging.acknowledged(regId));
    }

    /**
     * Another app asks for a silent activation with a wrong PIN; the provisioning result
     * reaches the notification service, which puts it in the status bar.
     */
    @Test
    public void provisioningResultInTheStatusBar() throws Exception {
        StandInServer.start();
        Intent service = shadowOf((Application) App.getContext()).getNextStartedService();
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        Intent request = new Intent().setData(Uri.parse("clientx://activate?pid=1234&pin=0000&silentmode=Y"));
        Robolectric.buildService(ClientProvisioning.class, request).create().startCommand(0, 1);
        Notification shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            idle();
            shown = shadowOf(notificationManager()).getNotification(2);
        }
        assertEquals("Activation failed", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    /** The notification service's repeating alarm starts the service each time it goes off. */
    @Test
    public void notificationServiceAlarmRepeats() throws Exception {
        Context context = App.getContext();
        Robolectric.buildService(NotificationService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 2; i++) {
            ShadowAlarmManager.ScheduledAlarm repeating = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
                if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("omc_alarm_service", false))
                    repeating = alarm;
            shadowOf((Application) context).clearStartedServices();
            alarms.fireAlarm(repeating);
            assertTrue(shadowOf((Application) context).getNextStartedService().getBooleanExtra("omc_alarm_service", false));
        }
    }

    /**
     * Rules: with a profile active and the app out of sight, a scan that finds a hotspot of
     * the profile puts up the networks notification; its Snooze button silences it until the
     * wake-up alarm, which a reboot sets again; its Don't notify button turns it off.
     */
    @Test
    @Config(shadows = WifiJobsTest.NamedWifiLock.class)
    public void networksNotificationSnoozeWakeUpBootAndDontNotify() throws Exception {
        StandInServer.start();
        Context context = App.getContext();
        Intent service = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        Intent request = new Intent().setData(Uri.parse("clientx://activate?pid=1234&pin=" + Provisioning.PIN + "&silentmode=Y"));
        Robolectric.buildService(ClientProvisioning.class, request).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !ConnectionManager.getInstance(context).isActivated(); i++)
            idle();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("ZainPass", "02:00:00:00:00:01", "[ESS]", -50, 2412)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Notification networks = null;
        for (int i = 0; i < 200 && networks == null; i++) {
            idle();
            networks = shadowOf(notificationManager()).getNotification(0);
        }
        assertEquals(2, networks.actions.length);

        UserPref prefs = UserPref.getInstance(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        networks.actions[0].actionIntent.send();
        idle();
        assertNull(shadowOf(notificationManager()).getNotification(0));
        assertTrue(prefs.getNotificationSnoozeState());
        long wakeUp = wakeUpAlarm(alarms).getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertEquals(4 * 3600 * 1000L, wakeUp, 1000L);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(wakeUpAlarm(alarms).operation);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(prefs.getNotificationSnoozeState());
        alarms.fireAlarm(wakeUpAlarm(alarms));
        idle();
        assertFalse(prefs.getNotificationSnoozeState());
        assertTrue(prefs.getScanNotificationEnableState());

        networks.actions[1].actionIntent.send();
        idle();
        assertFalse(prefs.getScanNotificationEnableState());
    }

    /** Rule: the usage alert the data-usage counter broadcasts opens the usage dashboard. */
    @Test
    public void usageAlertOpensTheUsageDashboard() throws Exception {
        Context context = App.getContext();
        context.sendBroadcast(new Intent("com.ValvoZa.ZainPass.Usage.Alert").setPackage(context.getPackageName()).putExtra("threshold", 80));
        Notification shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            idle();
            shown = shadowOf(notificationManager()).getNotification(0);
        }
        assertEquals("You have used 80% of your data usage limit", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(UsageDashboard.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** On Wi-Fi, the tour's screens and the user's notification choices reach analytics. */
    @Test
    public void analyticsKeepsScreenViewsAndEvents() throws Exception {
        goOnline(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildActivity(TakeATourActivity.class).setup();
        idle();
        Context context = App.getContext();
        context.sendBroadcast(new Intent(context, NotificationReceiver.class).setAction("com.ValvoZa.ZainPass.intent.NotifyDontResult"));
        idle();
        List<Map<String, String>> hits = EasyTracker.getTracker().getHits();
        assertTrue(hits.toString(), hasHit(hits, "appview", "screen", TakeATourActivity.class.getCanonicalName()));
        assertTrue(hits.toString(), hasHit(hits, "appview", "screen", "/TakeATourActivity/TourSlide1Fragment"));
        assertTrue(hits.toString(), hasHit(hits, "appview", "cd" + PrefKey.TAKE_A_TOUR.index(), "20%"));
        assertTrue(hits.toString(), hasHit(hits, "event", "label", "dont_notify"));
    }

    /** Rule: on mobile data the app opts out of analytics; back on Wi-Fi it opts in again. */
    @Test
    public void optOutStopsAnalytics() throws Exception {
        Context context = App.getContext();
        goOnline(ConnectivityManager.TYPE_MOBILE);
        context.sendBroadcast(new Intent(context, NotificationReceiver.class).setAction("com.ValvoZa.ZainPass.intent.NotifySnoozeResult"));
        idle();
        assertFalse(hasHit(EasyTracker.getTracker().getHits(), "event", "label", "snooze"));
        goOnline(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(new Intent(context, NotificationReceiver.class).setAction("com.ValvoZa.ZainPass.intent.NotifySnoozeResult"));
        idle();
        assertTrue(hasHit(EasyTracker.getTracker().getHits(), "event", "label", "snooze"));
    }

    static ShadowAlarmManager.ScheduledAlarm wakeUpAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if ("com.ValvoZa.ZainPass.util.wakeupScanNotification".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                return alarm;
        throw new AssertionError("no wake-up alarm");
    }

    static boolean hasHit(List<Map<String, String>> hits, String type, String key, String value) {
        for (Map<String, String> hit : hits)
            if (type.equals(hit.get("hitType")) && value.equals(hit.get(key)))
                return true;
        return false;
    }

    /**
     * A crash is written to the trace file; Send logs on the About screen zips the logs and
     * the trace and hands the zip to an e-mail app, addressed to the profile's recipient.
     */
    @Test
    @Config(shadows = WifiJobsTest.NamedWifiLock.class)
    public void crashTraceAndSendLogs() throws Exception {
        StartHost.activateLater();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread crashing = new Thread(new ThreadGroup("crash"), new Runnable() {
            public void run() {
                throw new IllegalStateException("test crash");
            }
        });
        crashing.start();
        crashing.join();
        assertTrue(read(new File(StoragePaths.stackTrace1Path)).contains("IllegalStateException: test crash"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.seng_logsbtn).performClick();
        Intent chooser = null;
        for (int i = 0; i < 50 && chooser == null; i++) {
            idle();
            chooser = shadowOf(about).getNextStartedActivity();
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@zainpass.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        List<String> names = new ArrayList<String>();
        ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        for (ZipEntry entry : Collections.list(zip.entries()))
            names.add(new File(entry.getName()).getName());
        zip.close();
        assertTrue(names.toString(), names.contains("stacktrace_1.txt") && names.contains("om1.txt"));
    }

    /** Rule: past 2 MB the log continues in the other file, the full one is kept. */
    @Test
    public void logFileRotation() throws Exception {
        File dir = App.getContext().getDir("LOG", Context.MODE_PRIVATE);
        char[] line = new char[25000];
        Arrays.fill(line, 'x');
        for (int i = 0; i < 300 && !new File(dir, "om2.txt").exists(); i++)
            DebugLog.i("OM.Test", new String(line));
        DebugLog.i("OM.Test", "after rotation");
        DebugLog.flush();
        assertTrue(new File(dir, "om1.txt").length() > 2000000);
        assertTrue(read(new File(dir, "om2.txt")).contains("after rotation"));
        assertFalse(read(new File(dir, "om1.txt")).contains("after rotation"));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Rules: a dialog posted while no screen is in front waits for one; the queue serves a
     * higher priority first; an urgent notification closes the shown one and clears the queue.
     */
    @Test
    public void notificationQueueDefersServesByPriorityAndUrgentClearsIt() throws Exception {
        NotificationsManager manager = NotificationsManager.getInstance();
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).create().start();
        manager.postNotification(new NotificationId(Brand.iPass, "ServiceOutageInfo"), null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        screen.resume();
        AlertDialog outage = waitForDialog("Hotspot unavailable");

        manager.postNotification(new NotificationId(Brand.iPass, "NotifyFalsePositive"), null);
        manager.postNotification(new NotificationId(Brand.Partner, "RoamingAlert"), null);
        settle(); // each post is queued by a thread of its own
        outage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("Roaming network");

        manager.postNotification(new NotificationId(Brand.iPass, "FirstLaunchWelcome"), null);
        settle();
        DialogBuilder urgent = new DialogBuilder(new NotificationId("Urgent"), DialogType.Dialog).setTitle(new TitleText("Stop"))
                .addMessage(new MessageText("Now")).addButton(new NotificationButton(ButtonType.Accept, "OK", ResultSource.User))
                .setPriority(Priority.UrgentWithDismissAll);
        manager.postNotification(urgent, null);
        waitForDialog("Stop").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    /**
     * Rule: a profile's own event actions; after its activation the profile's notification
     * asks to update, and the pressed button runs its follow-up action (an update request).
     */
    @Test
    @Config(shadows = WifiJobsTest.NamedWifiLock.class)
    public void notificationButtonRunsItsFollowUpAction() throws Exception {
        StandInServer server = StandInServer.start();
        Provisioning.publish("5678", "1357", "1",
                "Custom/EventActions.xml", "<CustomEventActions><Events><Event name=\"OnActivation\"><Actions>"
                        + "<Action name=\"CheckForUpdate\"><NotifyAction id=\"CheckForUpdate\"/></Action>"
                        + "</Actions></Event></Events></CustomEventActions>",
                "Custom/Notifications.xml", "<Notifications><Notification ID=\"CheckForUpdate\" Type=\"Dialog\">"
                        + "<Title>Update.Title</Title><Message>Update.Message</Message>"
                        + "<Button Type=\"Accept\" Action=\"Update\">Update.Now</Button>"
                        + "<Button Type=\"Reject\" Action=\"None\">Update.Later</Button></Notification></Notifications>",
                "Custom/NotificationsResources-en-US.xml", "<Resources>"
                        + "<Resource ID=\"Update.Title\"><Value>Profile update</Value></Resource>"
                        + "<Resource ID=\"Update.Message\"><Value>Check for a newer profile now?</Value></Resource>"
                        + "<Resource ID=\"Update.Now\"><Value>Update now</Value></Resource>"
                        + "<Resource ID=\"Update.Later\"><Value>Later</Value></Resource></Resources>");
        completeFirstLaunch();
        Robolectric.buildActivity(BaseActivity.class).setup();
        Intent request = new Intent().setData(Uri.parse("clientx://activate?pid=5678&pin=1357&silentmode=Y"));
        Robolectric.buildService(ClientProvisioning.class, request).create().startCommand(0, 1);
        for (int i = 0; i < 100 && shown("Profile update") == null; i++) {
            idle();
            if (shown("ZainPass is ready") != null)
                shown("ZainPass is ready").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        int logins = server.received("/provision/login").size();
        shown("Profile update").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && server.received("/provision/login").size() == logins; i++)
            idle();
        assertEquals(logins + 1, server.received("/provision/login").size());
    }

    /** The host reports the given network type as the connected one. */
    static void goOnline(int type) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
        App.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void completeFirstLaunch() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForDialog("Welcome to ZainPass").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && ApplicationPrefs.getInstance(App.getContext()).isFirstLaunch(); i++)
            idle();
        start.finish();
        idle();
    }

    /** Waits for the dialog with this title to be on screen. */
    static AlertDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idle();
            if (shown(title) != null)
                return shown(title);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The dialog with this title on screen, or null. */
    static AlertDialog shown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && title.equals(title((AlertDialog) dialog)))
                return (AlertDialog) dialog;
        return null;
    }

    static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Lets the app run for 100 ms of device time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++)
            idle();
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }
}
