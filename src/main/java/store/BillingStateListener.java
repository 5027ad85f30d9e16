/*
 * Wires the subscribe button to the billing client's purchase flow once setup reports OK. The
 * button is unwired again when the service disconnects, so taps have no effect while the client is
 * not connected.
 */
package store;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.lorrero.anyroutersetup.activities.StoreActivity;

/**
 * Once the billing client is set up, the subscribe button starts the subscription's purchase flow.
 */
public class BillingStateListener implements BillingClientStateListener {

    public static final String SUBSCRIPTION = "premium_subscription";

    public final StoreActivity activity;

    public BillingStateListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // A failed setup leaves the button without a listener; each tap starts the flow for
            // the SUBSCRIPTION product id.
            activity.subscribeButton.setOnClickListener(v -> activity.billingClient.launchBillingFlow(activity, SUBSCRIPTION));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Clearing the listener makes taps do nothing until setup finishes OK again.
        activity.subscribeButton.setOnClickListener(null);
    }
}
