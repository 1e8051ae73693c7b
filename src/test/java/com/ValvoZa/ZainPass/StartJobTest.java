package com.ValvoZa.ZainPass;

import static com.ValvoZa.ZainPass.StartHost.acceptDialog;
import static com.ValvoZa.ZainPass.StartHost.idle;
import static com.ValvoZa.ZainPass.StartHost.land;
import static com.ValvoZa.ZainPass.StartHost.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.ValvoZa.ZainPass.Ui.HelpActivity;
import com.ValvoZa.ZainPass.Ui.LauncherActivity;
import com.ValvoZa.ZainPass.Ui.StartActivity;
import com.ValvoZa.ZainPass.Ui.WelcomeActivity;
import com.ValvoZa.ZainPass.Util.App;

/**
 * The app's start: App.onCreate with the bundled config, the launcher's routing on
 * the first and on a later start, and the bundled config reaching the screens that read it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * A fresh install stops on the first-launch screen with the welcome notice of the bundled
     * event actions; once the user has accepted it, the dashboard routes a client that is not
     * activated to the welcome screen and the splash, and so does the next start.
     */
    @Test
    public void firstLaunchScreenThenWelcome() throws Exception {
        Activity screen = land(Robolectric.buildActivity(LauncherActivity.class).setup());
        assertTrue(screen.getClass().getName(), screen instanceof StartActivity);
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++)
            idle();
        assertEquals("Welcome to ZainPass", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(App.isFirstLaunch());

        assertTrue(acceptDialog());
        for (int i = 0; i < 50 && App.isFirstLaunch(); i++)
            idle();
        assertFalse(App.isFirstLaunch());
        Activity welcome = land();
        assertTrue(welcome.getClass().getName(), welcome instanceof WelcomeActivity);
        assertTrue(visibleTexts(welcome.getWindow().getDecorView()).contains("Activate later"));
        assertTrue(((App) App.getContext()).splashDisplayed());

        screen = land(Robolectric.buildActivity(LauncherActivity.class).setup());
        assertTrue(screen.getClass().getName(), screen instanceof WelcomeActivity);
    }

    /**
     * The bundled config is extracted into app_omconfig on the first start and read from there:
     * the help screen lists the global help, which no profile replaces.
     */
    @Test
    public void helpScreenShowsBundledGlobalHelp() throws Exception {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();
        assertTrue(visibleTexts(help.getWindow().getDecorView()).toString(),
                visibleTexts(help.getWindow().getDecorView()).contains("How do I activate ZainPass?"));
    }
}
