/*
 * Follows the main screen from sign-in to the game page. The tests cover the issued token, the
 * retry and close offered after a cancelled sign-in, the cached page used when the server is
 * unreachable, the token check on signed logins, and the activity hooks fired by page calls and
 * the home key. They also check that an SSL error cancels the load and offers a reload. Config
 * changes made here through setConfig stay set for the tests that follow.
 */
package com.raldania.sgzzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.raldania.webview.JsBridge;
import com.velritec.fgsdk.api.FGSDKApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class MainFlowTest extends AppTestBase {

    @Test
    public void signInLeadsToGamePageWithIssuedToken() {
        MainActivity activity = startToGamePage("g-100");
        String url = loadedUrl(activity);
        // The expected URL is the API host's game page, with an api_token of 32 lowercase hex
        // digits.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/game/index\\.html\\?api_token=[0-9a-f]{32}"));
        // The loaded URL is also cached under FG_HOST_URL. The fallback test relies on that cache.
        assertEquals(url, FGSDKApi.getCache("FG_HOST_URL"));
        View bootPanel = activity.findViewById(com.velritec.fgsdk.R.id.fg_boot_panel);
        // The boot panel is gone and the WebView is visible once the page is loaded.
        assertEquals(View.GONE, bootPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertNull(showingDialog());
    }

    @Test
    public void cancelledSignInOffersRetryAndClose() {
        MainActivity activity = startMain();
        answerSignIn(activity, null, null);
        // The failure message carries code 12501 for a cancelled sign-in.
        waitFor(() -> dialogTexts().equals(Arrays.asList(
                "Google sign-in failed: sign-in cancelled,code:12501", "Retry", "Close")));
        // Retry starts sign-in again, and the test answers it with another cancel.
        click("Retry");
        answerSignIn(activity, null, null);
        waitFor(() -> dialogTexts().contains("Retry"));
        click("Close");
        // Close leads to the exit confirmation with Cancel and OK, without waiting, because click
        // already idled the looper.
        assertEquals(Arrays.asList("Do you want to exit the game?", "Cancel", "OK"), dialogTexts());
    }

    @Test
    public void unreachableServerFallsBackToCachedPage() throws Exception {
        // With the server stopped, the login request fails and the connection dialog comes up.
        server.stop();
        try {
            MainActivity activity = startMain();
            answerSignIn(activity, "g-101", "Bo");
            waitFor(() -> dialogTexts().equals(Arrays.asList(
                    "Could not reach the game server.", "Log in again", "Exit game")));

            // The cache is set before the click so Log in again has a page to fall back to.
            FGSDKApi.setCache("FG_HOST_URL", "http://127.0.0.1:18080/game/index.html?api_token=old");
            click("Log in again");
            waitFor(() -> "http://127.0.0.1:18080/game/index.html?api_token=old".equals(loadedUrl(activity)));
        } finally {
            // The server is shared by the class, so it is started again even if an assertion
            // failed.
            startServer();
        }
    }

    @Test
    public void tokenCheckPassesOnlyRightlySignedLogins() throws Exception {
        MainActivity activity = startMain();
        setConfig("TOKEN_API", "/api/appsdk/checktoken");
        // With TOKEN_API set, the login goes through the token check. The wrong key makes that
        // check fail, so no page is loaded.
        setConfig("FG_APP_KEY", "wrong key");
        answerSignIn(activity, "g-102", "Cy");
        waitFor(() -> dialogTexts().equals(Arrays.asList("Could not verify the account.", "Retry", "Exit")));
        assertNull(loadedUrl(activity));

        // With the right key back in place, Retry passes the check and the game page loads.
        setConfig("FG_APP_KEY", settings.getProperty("FG_APP_KEY"));
        click("Retry");
        waitFor(() -> loadedUrl(activity) != null);
    }

    @Test
    public void pageAndKeyCallsReachTheActivity() {
        RecordingMain activity = Robolectric.buildActivity(RecordingMain.class).setup().get();
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        answerSignIn(activity, "g-103", "Dee");
        waitFor(() -> loadedUrl(activity) != null);
        String first = loadedUrl(activity);
        // The page's JavaScript bridge is registered under the name android.
        JsBridge android = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("android");
        android.uploadUserInfo("{}");
        // uploadUserInfo leads to onRoleLoaded, which RecordingMain records.
        waitFor(() -> activity.roleLoaded);
        android.showLogin("{}");
        // showLogin makes the WebView load a URL different from the first one.
        waitFor(() -> !first.equals(loadedUrl(activity)));

        // A close-system-dialogs broadcast with reason homekey reaches onHomeKeyPressed.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(() -> activity.homePressed);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> dialogTexts().equals(Arrays.asList("Do you want to exit the game?", "Cancel", "OK")));
        click("Cancel");
        assertNull(showingDialog());
    }

    /**
     * Replaces the two hooks with flags, so the test can see that the activity received them.
     */
    public static class RecordingMain extends MainActivity {
        boolean homePressed;
        boolean roleLoaded;

        @Override
        public void onHomeKeyPressed() {
            homePressed = true;
        }

        @Override
        protected void onRoleLoaded() {
            roleLoaded = true;
        }
    }

    @Test
    public void sslErrorCancelsAndOffersReload() {
        MainActivity activity = startToGamePage("g-104");
        String page = loadedUrl(activity);
        // An array, so the anonymous handler can set the flag.
        boolean[] cancelled = {false};
        // Loading about:blank first lets the test tell that Reload loaded the game page again.
        activity.webView.loadUrl("about:blank");
        // The SslError is null, so the client is expected to cancel without reading the error.
        shadowOf(activity.webView).getWebViewClient().onReceivedSslError(activity.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        // cancel is called before onReceivedSslError returns.
        assertTrue(cancelled[0]);
        waitFor(() -> dialogTexts().equals(Arrays.asList(
                "The page could not be loaded securely. Reload it?", "Reload", "Exit")));
        click("Reload");
        assertEquals(page, loadedUrl(activity));
        assertNotEquals("about:blank", loadedUrl(activity));
    }
}
