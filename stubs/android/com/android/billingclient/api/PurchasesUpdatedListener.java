// Stand-in for Google Play Billing (no Play Store here): see README.md, "Stand-ins".
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
