// Stand-in for Google Play Billing (no Play Store here): see README.md, "Stand-ins".
// It answers unpaid: a launched flow ends USER_CANCELED, unless a test's own call of
// payNextFlow() arms the next one to pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Play Billing also has SUBS.
     */
    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean payNextFlow;
    /** Tokens of the purchases it made and that are not consumed yet. */
    private static final Set<String> purchaseTokens = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next launched flow pays instead of being cancelled. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with a null listener and without enablePendingPurchases(), unlike Play
         * Billing, whose build() throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always succeeds and never calls onBillingServiceDisconnected, unlike Play Billing, where
        // setup can fail and the connection can drop.
        connected = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!connected) {
            post(() -> detailsListener.onSkuDetailsResponse(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku != null && !sku.isEmpty()) {
                // Any non-empty id gets details, whatever the type, unlike Play Billing, which
                // returns only products set up in the Play Console.
                details.add(new SkuDetails(sku));
            }
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean pays = payNextFlow;
        payNextFlow = false;
        post(() -> {
            if (!pays) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", activity.getPackageName());
                json.put("productId", params.skuDetails.getSku());
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("purchaseToken", token);
                json.put("developerPayload", "");
                json.put("acknowledged", false);
                // The signature is empty, unlike a real purchase, which Google Play signs.
                Purchase purchase = new Purchase(json.toString(), "");
                purchaseTokens.add(token);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            } catch (JSONException e) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = purchaseTokens.remove(params.purchaseToken)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
