/*
 * Base class for the app's Robolectric tests. Before each test class it loads the app's own
 * fg_config.properties and starts a local game server with the port, key and paths from that file,
 * then stops the server after the class. Each test starts with the network permissions granted.
 * The static helpers start the main screen, answer its sign-in request, pump the main looper until
 * a condition holds, and read or click the newest showing dialog. Helpers that wait for results
 * must run on the test thread, because they idle the main looper themselves.
 */
package com.raldania.sgzzs.google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raldania.stub.GameServer;
import com.velritec.fgsdk.api.FGSDKApi;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Runs the app against the stand-in game server of stubs/server, as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server is shared by every test in a class. A test that stops it must call startServer
     * again before it ends.
     */
    static GameServer server;
    /**
     * Read by both the server setup and the tests, so their expected values match the config the
     * app itself ships with.
     */
    static Properties settings = new Properties();

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module's
        // root.
        try (FileInputStream in = new FileInputStream("src/main/assets/fg_config.properties")) {
            settings.load(in);
        }
        // The server listens on API_URL's port and uses the app key and the pay and callback
        // paths. Its orders come from the stub.orders property, or from stubs/server/orders.tsv
        // when that property is unset.
        server = new GameServer(java.net.URI.create(settings.getProperty("API_URL")).getPort(),
                settings.getProperty("FG_APP_KEY"), settings.getProperty("PAY_API"),
                settings.getProperty("CALLBACK_API"), Paths.get(System.getProperty("stub.orders", "stubs/server/orders.tsv")));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grantPermissions() {
        // Both permissions are granted by default, so the splash's permission request passes.
        // LaunchTest denies them where a test needs the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The main screen, waiting at the Google sign-in screen. */
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the pending sign-in screen with this account (no id: cancelled). */
    static void answerSignIn(Activity activity, String id, String name) {
        // Takes the most recent startActivityForResult call. If nothing is pending, this throws
        // NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result code is RESULT_OK either way. An intent without an id extra is the cancelled
        // case, which MainFlowTest expects to end in the sign-in failure dialog.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                id == null ? new Intent() : new Intent().putExtra("id", id).putExtra("displayName", name));
    }

    /** Runs the main thread until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // Each round idles before it checks, so a condition made true by pending main-thread work
        // returns at once. The 20 ms sleep gives background threads, such as server calls, time to
        // post their results.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // After ten seconds of rounds without success, the test fails here instead of hanging.
        fail("condition not met in time");
    }

    static String loadedUrl(MainActivity activity) {
        // Null until the WebView has been asked to load any URL.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** From the start to the game page, with pages finishing as a real WebView's do. */
    static MainActivity startToGamePage(String id) {
        MainActivity activity = startMain();
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        answerSignIn(activity, id, "Player " + id);
        // Waits until the game page's URL has been loaded, up to waitFor's ten seconds.
        waitFor(() -> loadedUrl(activity) != null);
        return activity;
    }

    /** The texts of the newest showing dialog, or an empty list. */
    static List<String> dialogTexts() {
        Dialog dialog = showingDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null) {
            // Passing null for buttons collects texts only.
            collect(dialog.getWindow().getDecorView(), texts, null);
        }
        return texts;
    }

    static Dialog showingDialog() {
        // Shown dialogs are listed in the order they were shown. Walking from the end returns the
        // newest one that is still showing and skips dismissed ones.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Clicks the button with this text in the newest showing dialog. */
    static void click(String text) {
        List<Button> buttons = new ArrayList<>();
        // Throws NullPointerException when no dialog is showing.
        collect(showingDialog().getWindow().getDecorView(), new ArrayList<>(), buttons);
        for (Button button : buttons) {
            // contentEquals compares against any CharSequence, so a spanned button label also
            // matches.
            if (text.contentEquals(button.getText())) {
                button.performClick();
                // Idling runs what the click posted, so any next dialog or started screen is in
                // place when click returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + text);
    }

    private static void collect(View view, List<String> texts, List<Button> buttons) {
        // A view that is not VISIBLE is skipped together with all its children, so only what a
        // user could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button && buttons != null) {
            buttons.add((Button) view);
        }
        // A Button is also a TextView, so its label is added to texts as well. That is why dialog
        // text lists end with button labels, such as Yes and No. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }

    /** Sets one of the SDK's settings for this run, as another channel's settings file would. */
    static void setConfig(String key, String value) throws Exception {
        // Reaches the private static config Properties by reflection. The new value stays in that
        // object until it is set again.
        Field field = FGSDKApi.class.getDeclaredField("config");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty(key, value);
    }
}
