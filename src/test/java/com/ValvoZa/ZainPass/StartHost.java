package com.ValvoZa.ZainPass;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Ui.LauncherActivity;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;

import standin.StandInServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-in server first, then
 * App from the manifest, then the launcher activity and each activity it starts in turn; prints
 * the visible texts of the screen it lands on and writes a PNG of it to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartHost (add -Dstart.activate=true to go on as a new user does:
 * OK on the first-launch notice, then the welcome screen's "Activate later" and OK on its notice).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiJobsTest.NamedWifiLock.class) // the device's Wi-Fi lock, which a profile's Wi-Fi settings release
public class StartHost {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // the device's Wi-Fi is on, with one of the profile's hotspots and a cafe's network around
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("ZainPass", "02:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("CoffeeShop", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -60, 2437)));
        // Android tells each new listener that Wi-Fi is on (a sticky broadcast: the app scans, and Robolectric's
        // startScan then broadcasts the results) and runs the services that the app starts
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        runServices();
        Activity screen = land(Robolectric.buildActivity(LauncherActivity.class).setup());
        if (Boolean.getBoolean("start.activate") && acceptDialog()) { // the user's OK on the first-launch notice
            for (int i = 0; i < 50 && App.isFirstLaunch(); i++)
                idle();
            screen = land();
            for (View button : views(screen.getWindow().getDecorView()))
                if (button instanceof TextView && screen.getString(R.string.welcome_activate_later).contentEquals(((TextView) button).getText()))
                    button.performClick();
            acceptDialog(); // OK on its notice: the bundled profile loads and the welcome screen opens the dashboard
            for (int i = 0; i < 100 && !screen.isFinishing(); i++)
                idle();
            screen = land();
        }
        runServices();
        idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Activates with the bundled profile as "activate later" does (ProvisionManager.loadFromBundle
     * on a thread of its own), waits for it and then lets the main thread take its result.
     */
    public static void activateLater() throws Exception {
        Thread load = new Thread(new Runnable() {
            public void run() {
                ProvisionManager.getInstance(RuntimeEnvironment.getApplication()).loadFromBundle();
            }
        });
        load.start();
        load.join(30000);
        idle();
    }

    /** Follows each activity that the current one starts, until one starts no other. */
    static Activity land(Activity activity) throws Exception {
        for (int hops = 0; hops < 10; hops++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null)
                return activity;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return activity;
    }

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    /**
     * Waits for an alert dialog on screen and presses its positive button, as the user does;
     * false if none shows.
     */
    public static boolean acceptDialog() throws Exception {
        for (int i = 0; i < 50; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the activities as Android stacks them, from the given one: each activity started goes
     * on top (the one below pauses; one started with NO_HISTORY is dropped once covered; CLEAR_TOP
     * drops an earlier instance and all above it); one that finishes is destroyed and the one below
     * resumes. Returns the activity left on top.
     */
    public static Activity land(ActivityController<? extends Activity> first) throws Exception {
        stack.clear();
        stack.add(first);
        return land();
    }

    /** Goes on from the activities that the last land(...) left. */
    public static Activity land() throws Exception {
        for (int hops = 0; hops < 20; hops++) {
            idle();
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            Intent next = shadowOf(top.get()).getNextStartedActivity();
            if (next == null)
                next = shadowOf(top.get().getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                    for (int i = 0; i < stack.size(); i++)
                        if (stack.get(i).get().getClass() == type)
                            while (stack.size() > i)
                                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    top = stack.get(stack.size() - 1).pause();
                    if (top.get().isFinishing() || (top.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0)
                        stack.remove(stack.size() - 1).stop().destroy();
                }
                stack.add(Robolectric.buildActivity(type, next).setup());
            } else if (top.get().isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).resume();
            } else if (next == null) {
                return top.get();
            }
        }
        return stack.get(stack.size() - 1).get();
    }

    /** Runs what the main looper has queued, giving background work a moment to post back. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    /** Runs the services the app has started, as Android does: each is created once, then gets each start. */
    static void runServices() throws Exception {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            services.get(name).withIntent(started).startCommand(0, 1);
        }
    }

    /** The view and all views under it. */
    static List<View> views(View view) {
        List<View> views = new ArrayList<View>(Arrays.asList(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
        return views;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        for (View shown : views(view))
            if (shown.isShown() && shown instanceof TextView && ((TextView) shown).getText().length() > 0)
                texts.add(((TextView) shown).getText().toString());
        return texts;
    }
}
