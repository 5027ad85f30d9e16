/*
 * Receives purchase results from the billing client and AcknowledgeTask or TimeoutTask, and turns
 * them into the "premium" preference and the subscription label. Both the purchase flow and the
 * query go through the same evaluation of the purchase list. Unacknowledged purchases are handed
 * to the activity, and premium becomes true only once an acknowledgement succeeds.
 */
package store;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.activities.StoreActivity;

import java.util.List;

/**
 * Hears the purchase flow, the purchases query and acknowledgements, and writes "premium" from
 * them: an owned subscription counts once it is acknowledged, none owned means free.
 */
public class BillingListener implements PurchasesUpdatedListener, PurchasesResponseListener {

    public final StoreActivity activity;

    public BillingListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Results other than OK, such as a cancelled flow, leave the stored premium value as it
        // is.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            // Reuses the query path, so a new purchase is judged exactly like an owned one.
            onQueryPurchasesResponse(billingResult, purchases);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // A failed query changes nothing, so the last stored premium value stays.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            return;
        }
        boolean owned = false;
        for (Purchase purchase : purchases) {
            // Only PURCHASED counts as owned; any other state is ignored.
            if (purchase.getPurchaseState() == Purchase.PURCHASED) {
                owned = true;
                if (purchase.isAcknowledged()) {
                    setPremium(true);
                } else {
                    // Premium is not set yet; it follows from onAcknowledgeResponse when the
                    // acknowledgement returns OK.
                    activity.handlePurchase(purchase);
                }
            }
        }
        // An empty list, or one with no PURCHASED entry, writes premium as false.
        if (!owned) {
            setPremium(false);
        }
    }

    /**
     * Reached from AcknowledgeTask through the client's handler and from TimeoutTask. A failure
     * only shows the debug message and leaves premium unchanged.
     */
    public void onAcknowledgeResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            setPremium(true);
        } else {
            Toast.makeText(activity, billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void setPremium(boolean premium) {
        // apply writes the preference in the background, and the label is updated immediately to
        // match.
        activity.pref.edit().putBoolean("premium", premium).apply();
        activity.subscriptionText.setText(premium ? R.string.premium_subs : R.string.free_subs);
    }
}
