// Stand-in for Google Play Billing (no Play Store here): see README.md, "Stand-ins".
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
