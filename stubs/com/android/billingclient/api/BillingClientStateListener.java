package com.android.billingclient.api;

/**
 * Part of the Play Billing stand-in, which is not served here; see BillingClientImpl.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
