/*
 * Runs Google purchases from the game page's pay call through to delivery. The tests cover bad or
 * unpaid orders ending in toasts, the order sign check that gates a payment, a paid order being
 * reported and delivered, and a delivery the server refuses. A refused delivery is kept in the
 * purchase cache and sent again at the next start. BillingClient.payNextFlow marks the next
 * purchase flow as paid.
 */
package com.raldania.sgzzs.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.raldania.webview.JsBridge;
import com.velritec.fgsdk.api.FGSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PurchaseTest extends AppTestBase {

    /**
     * This cache holds a JSON object of undelivered purchases keyed by order number. It is "{}"
     * when nothing is pending.
     */
    private static final String CACHE_KEY = "google_purchase_";

    private static JsBridge page(MainActivity activity) {
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    @Test
    public void unpaidPurchaseEndsWithUserCancel() {
        MainActivity activity = startToGamePage("g-300");
        // Input that is not JSON gives the invalid parameters toast.
        page(activity).pay("not json");
        waitFor(() -> "Invalid payment parameters.".equals(ShadowToast.getTextOfLatestToast()));

        // The unknown order shows no toast, as the toast count of 2 below proves.
        page(activity).pay("{\"order_no\":\"UNKNOWN\"}");
        page(activity).pay("{\"order_no\":\"A1001\"}");
        waitFor(() -> "User cancel".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ShadowToast.shownToastCount());
        // Status 0 means the order is still unpaid on the server.
        assertEquals(0, server.getOrder("A1001").getStatus());
    }

    @Test
    public void orderSignCheckGatesThePurchase() throws Exception {
        MainActivity activity = startToGamePage("g-303");
        // Pointing the order sign check at the callback path makes the check refuse the order.
        setConfig("ORDER_SIGN_API", settings.getProperty("CALLBACK_API"));
        // Baseline thread count, taken before the payment's request threads start.
        int threads = Thread.activeCount();
        page(activity).pay("{\"order_no\":\"A1004\"}");
        // The refused payment ends once its requests are done.
        waitFor(() -> Thread.activeCount() <= threads);
        // The refused payment shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        setConfig("ORDER_SIGN_API", "/api/appsdk/checkorder");
        page(activity).pay("{\"order_no\":\"A1004\"}");
        waitFor(() -> "User cancel".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void paidPurchaseIsConsumedReportedAndDelivered() {
        MainActivity activity = startToGamePage("g-301");
        BillingClient.payNextFlow();
        page(activity).pay("{\"order_no\":\"A1002\"}");
        waitFor(() -> dialogTexts().equals(Arrays.asList("The purchase has been delivered.", "Close")));
        assertEquals(1, server.getOrder("A1002").getStatus());
        // After delivery, nothing is left pending in the cache.
        assertEquals("{}", FGSDKApi.getCache(CACHE_KEY));
        click("Close");
    }

    @Test
    public void refusedDeliveryIsKeptAndReplayedAtNextStart() throws Exception {
        MainActivity activity = startToGamePage("g-302");
        BillingClient.payNextFlow();
        page(activity).pay("{\"order_no\":\"A1003\"}");
        // Lets the pay call's main-thread work run before the loop waits.
        shadowOf(Looper.getMainLooper()).idle();
        // The server goes away once the Play purchase flow is under way.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        server.stop();
        waitFor(() -> dialogTexts().equals(Arrays.asList(
                "The purchase could not be delivered. Please contact support.", "Close")));
        JSONObject cached = new JSONObject(FGSDKApi.getCache(CACHE_KEY));
        // Each cached entry is itself a JSON string, whose myOrderNo names the order.
        assertEquals("A1003", new JSONObject(cached.getString("A1003")).getString("myOrderNo"));

        startServer();
        // A fresh start of the main screen replays the pending purchase and empties the cache.
        startMain();
        waitFor(() -> "{}".equals(FGSDKApi.getCache(CACHE_KEY)));
        assertEquals(1, server.getOrder("A1003").getStatus());
    }
}
