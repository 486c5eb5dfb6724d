/*
 * Drives one full start of the app the way a user would. It resolves the launcher from the
 * manifest, lets the splash start the next screen, and finishes the first page so that sign-in
 * begins. It then answers sign-in and polls until a page loads or a CustomDialog appears. It
 * asserts nothing and only prints the launcher, the page, the dialog and the last toast, so a run
 * never fails on the outcome.
 */
package com.raldania.sgzzs.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velritec.fgsdk.module.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): Robolectric as the host brings up MyApplication and the manifest's
 * launcher, which opens MainActivity; the sign-in screen is answered with the account given as
 * -Daccount.id and -Daccount.name (none: cancelled). Prints what the screen then shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class comes from the package manager's launch intent, so the run follows
        // whichever activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Finishing the first page moves the main screen on to its sign-in request, which
        // answerSignIn then takes as the pending result request, in the same way startToGamePage
        // does.
        shadowOf(main.webView).performSuccessfulPageLoadClientCallbacks();
        answerSignIn(main, System.getProperty("account.id"), System.getProperty("account.name"));
        // Up to 250 rounds of 20 ms, about five seconds. The loop stops early once a URL has been
        // loaded or a CustomDialog is showing.
        for (int i = 0; i < 250 && loadedUrl(main) == null && !(showingDialog() instanceof CustomDialog); i++) {
            Thread.sleep(20);
            // Idling the main looper runs the callbacks that the background work has posted;
            // sleeping alone would never deliver them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== launcher: " + launcher.getSimpleName() + " -> " + next.getComponent().getShortClassName());
        System.out.println("== page: " + loadedUrl(main));
        System.out.println("== dialog: " + dialogTexts());
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }
}
