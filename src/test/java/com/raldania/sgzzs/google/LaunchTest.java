/*
 * Covers the splash and lifecycle rules of the launch. The splash asks only for the permissions
 * still missing and opens the main screen once they are granted. If they are denied, it offers the
 * app's settings screen. Back on the splash asks before quitting. Returning after two minutes in
 * the background restarts from the splash, and a stored language becomes the locale of both the
 * application and the SDK screens. The two-minute test rewrites the backTime value that stopping
 * the main screen leaves in PreferenceStore.
 */
package com.raldania.sgzzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.velritec.fgsdk.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class LaunchTest extends AppTestBase {

    /**
     * The same two permissions AppTestBase grants before each test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    @Test
    public void splashAsksForMissingPermissionsThenOpensMain() {
        // Only network state is denied, so the splash must request just that one permission, as
        // the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(com.velritec.fgsdk.R.id.fg_welcome_iv)).getDrawable());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        assertFalse(splash.isFinishing());
        // Cleared so the assertion below sees only what the permission result starts.
        shadowOf(splash).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // 1000 is the request code the test passes as the splash's own. A value of 0 is
        // PERMISSION_GRANTED for each permission.
        splash.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsStayOnSplashAndOfferSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // -1 is PERMISSION_DENIED for both permissions.
        splash.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{-1, -1});
        waitFor(() -> dialogTexts().contains("Settings"));
        click("Settings");
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The settings dialog leads to this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Back from the settings screen still denied: asked again; cancel leaves the user here.
        shadowOf(splash).receiveResult(settings, 0, null);
        waitFor(() -> dialogTexts().contains("Cancel"));
        click("Cancel");
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backOnSplashAsksBeforeQuitting() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Returning true means the back key is consumed, so the splash does not finish on its own.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The texts come in view order, so the message comes first and the buttons follow. The
        // splash's buttons are Yes and No, while the main screen's are Cancel and OK.
        waitFor(() -> dialogTexts().equals(Arrays.asList("Do you want to exit the game?", "Yes", "No")));
        click("No");
        assertNull(showingDialog());
    }

    @Test
    public void returnAfterTwoMinutesRestartsFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared so the later null check sees only what the restarts start.
        shadowOf(app).clearNextStartedActivities();

        main.pause().stop();
        // 119 seconds is one second short of two minutes, so the screen resumes without a restart.
        back(119);
        main.restart().resume();
        assertFalse(main.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause().stop();
        // 120 seconds reaches the limit. On restart, the main screen finishes and starts the
        // splash with the REBOOT extra.
        back(120);
        // Only restart is called here; the check comes before the screen would resume.
        main.restart();
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("reboot", restart.getStringExtra("REBOOT"));
    }

    /** Moves the time the app went to the background this many seconds back. */
    private static void back(int seconds) {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // backTime is stored as a string of epoch milliseconds; for example, 119 seconds moves it
        // back by 119000. Long.parseLong throws if nothing is stored yet, so a stop must come
        // first.
        store.putValue("backTime", String.valueOf(Long.parseLong(store.getValue("backTime")) - seconds * 1000L));
    }

    @Test
    public void storedLanguageIsTheLocaleOfSdkScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // The language is stored in upper case, and the locale is expected to report it in lower
        // case.
        new PreferenceStore(app).putValue("LANGUAGE", "FR");
        // The application's onCreate is run again so the stored language is read after it was put
        // there.
        app.onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("fr", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The application's resources are checked as well as the splash's, because both must carry
        // the locale.
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
