// Stand-in for Google Play Billing (no Play Store here): see README.md, "Stand-ins".
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
