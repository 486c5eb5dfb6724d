// Stand-in for Google Play Billing (no Play Store here): see README.md, "Stand-ins".
package com.android.billingclient.api;

/** A product of the store, known by its id. */
public class SkuDetails {

    /**
     * Play Billing's also carries price and title.
     */
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
