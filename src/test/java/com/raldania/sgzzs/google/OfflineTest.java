/*
 * Runs the main screen with no active network. It checks that the network dialog stays up until
 * the network is back, and that it goes on to sign-in after Reload or after returning from the
 * network settings screen. setOnline changes only the active network that ConnectivityManager
 * reports.
 */
package com.raldania.sgzzs.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

public class OfflineTest extends AppTestBase {

    private static final List<String> NETWORK_DIALOG = Arrays.asList("No network connection.", "Settings", "Reload");

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. Otherwise the active network is a connected Wi-Fi
        // network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void reloadGoesOnOnceTheNetworkIsBack() {
        setOnline(false);
        MainActivity activity = startMain();
        waitFor(() -> dialogTexts().equals(NETWORK_DIALOG));
        click("Reload");
        // Still offline, Reload leaves the same dialog up, and click has already idled the looper.
        assertEquals(NETWORK_DIALOG, dialogTexts());

        setOnline(true);
        // The first page is finished once the network is back, so the next Reload goes on to
        // sign-in.
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        click("Reload");
        answerSignIn(activity, "g-200", "Di");
        waitFor(() -> loadedUrl(activity) != null);
    }

    @Test
    public void returnFromNetworkSettingsGoesOnWhenOnline() {
        setOnline(false);
        MainActivity activity = startMain();
        waitFor(() -> dialogTexts().equals(NETWORK_DIALOG));
        click("Settings");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // 2001 is the request code of the network settings screen.
        assertEquals(2001, settings.requestCode);
        // Returning from the settings while still offline brings the network dialog back.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        waitFor(() -> dialogTexts().equals(NETWORK_DIALOG));

        click("Settings");
        // The network comes back before the return from settings, so the return goes straight on
        // to sign-in.
        setOnline(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        answerSignIn(activity, "g-201", "Ed");
        waitFor(() -> loadedUrl(activity) != null);
    }
}
