/*
 * Shows the user's plan from a stored "premium" preference flag and works with the Play billing
 * client for subscriptions. onCreate builds the billing client, keeps it in billingClient and
 * starts its connection. onResume then hands a fresh BillingListener and "subs" to that client on
 * every resume. handlePurchase acknowledges one purchase token through the same client, and every
 * outcome of that attempt reaches the BillingListener's onAcknowledgeResponse rather than a return
 * value.
 */
package com.lorrero.anyroutersetup.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzb;
import com.lorrero.anyroutersetup.R;

import billing.AcknowledgeParams;
import billing.AcknowledgeTask;
import billing.BillingResults;
import billing.TimeoutTask;

import store.BillingListener;
import store.BillingStateListener;

public class StoreActivity extends AppCompatActivity {

    public Button subscribeButton;
    public BillingClient billingClient;
    public final static  int NONE = 0x0;
    public TextView subscriptionText;
    public SharedPreferences pref;

    /**
     * Must run after onCreate, because it casts billingClient to BillingClientImpl and that field
     * is only assigned there.
     */
    public void handlePurchase(Purchase purchase) {

        String purchaseToken = purchase.getPurchaseToken();

        // A null token throws at once with no listener call, while an empty token only reaches the
        // INVALID_PURCHASE_TOKEN branch below.
        if(purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams();

        acknowledgePurchaseParams.purchaseToken = purchaseToken;

        BillingListener listener = new BillingListener(this);
        BillingClientImpl client = (BillingClientImpl) billingClient;
        // The branches form one chain, so only the first failing check reports to the listener; a
        // disconnected client reports SERVICE_DISCONNECTED even when the token is empty. The
        // AcknowledgeTask is scheduled only when all checks pass, with a 30000 ms value and a
        // TimeoutTask on the same listener.
        if (!client.isReady()) {
            listener.onAcknowledgeResponse(BillingResults.SERVICE_DISCONNECTED);
        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.purchaseToken)) {
            zzb.zzn("BillingClient", "Please provide a valid purchase token.");
            listener.onAcknowledgeResponse(BillingResults.INVALID_PURCHASE_TOKEN);
        } else if (!client.k) {
            listener.onAcknowledgeResponse(BillingResults.FEATURE_NOT_SUPPORTED);
        } else if (client.h(new AcknowledgeTask(client, acknowledgePurchaseParams, listener, 0), 30000L,
                new TimeoutTask(listener, 1), client.d()) == null) {
            // the acknowledge request could not be scheduled
            listener.onAcknowledgeResponse(client.f());
        }


        // These logs run whatever the acknowledge outcome, including the early failure branches.
        Log.d("All Route", "Purchase Token received");
        Log.d("All Route", "Purchase Time: " + purchase.c.optLong("purchaseTime"));
        Log.d("All Route", "Purchase OrderID: " + purchase.c.optString("orderId"));


    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        subscribeButton = findViewById(R.id.subscribe);
        subscriptionText = findViewById(R.id.tv1);

        // A missing "premium" key counts as false, so a fresh install shows the free text.
        if (!pref.getBoolean("premium", false)){
            subscriptionText.setText(R.string.free_subs);
        }
        else{
            subscriptionText.setText(R.string.premium_subs);
        }





        BillingListener listener = new BillingListener(this);
        // This listener is separate from the ones created in handlePurchase and onResume; onResume
        // dereferences billingClient, so it must be assigned here first.
        BillingClientImpl client = new BillingClientImpl(true, this, listener);
        billingClient = client;

        client.startConnection(new BillingStateListener(this));

    }


    @Override
    public void onResume() {
        super.onResume();
        BillingListener purchasesListener = new BillingListener(this);

        billingClient.a("subs", purchasesListener);


    }
}
