package com.android.billingclient.api;

import android.app.Activity;

/**
 * Part of the Play Billing stand-in, which is not served here; see BillingClientImpl.
 */
public abstract class BillingClient {

    /**
     * A class here, where the library declares BillingResponseCode as an annotation interface that
     * also has codes such as ITEM_ALREADY_OWNED.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    /** Queries the owned purchases of the given type ("subs"). */
    public abstract void a(String type, PurchasesResponseListener listener);

    /**
     * Takes a product id, where the library's launchBillingFlow takes BillingFlowParams.
     */
    public abstract BillingResult launchBillingFlow(Activity activity, String productId);
}
