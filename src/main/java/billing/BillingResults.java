/*
 * Shared, immutable results with fixed response codes and debug messages. Code can pass them to a
 * listener as though the billing client had answered. TimeoutTask passes SERVICE_TIMEOUT this way.
 */
package billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

/**
 * The results that the store reports without asking the billing client.
 */
public final class BillingResults {

    public static final BillingResult SERVICE_DISCONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    /**
     * DEVELOPER_ERROR is the code here; the message names the token as the cause.
     */
    public static final BillingResult INVALID_PURCHASE_TOKEN =
            new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.");
    public static final BillingResult FEATURE_NOT_SUPPORTED =
            new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support acknowledging purchases.");
    public static final BillingResult SERVICE_TIMEOUT =
            new BillingResult(BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");
}
