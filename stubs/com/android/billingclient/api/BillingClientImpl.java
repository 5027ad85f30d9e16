package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.play_billing.zzb;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the Play Billing client, which is not served here. It answers unpaid: it connects,
 * owns nothing, and its purchase flow completes no purchase. Only a test's own call to
 * {@link #grantSubscription} gives it an owned subscription; it acknowledges the tokens it issued
 * and refuses any other. Listeners hear back on the main thread.
 */
public class BillingClientImpl extends BillingClient {

    /** What a test granted; nothing else adds to it. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    public final boolean enablePendingPurchases;
    public final Context context;
    public final PurchasesUpdatedListener purchasesUpdatedListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public boolean connected;
    /** Whether acknowledging purchases is supported; true once connected. */
    public boolean k;

    public BillingClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.enablePendingPurchases = enablePendingPurchases;
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Purchase grantSubscription(String productId) throws JSONException {
        final JSONObject json = new JSONObject().put("productId", productId)
                .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", Purchase.PURCHASED)
                .put("purchaseTime", System.currentTimeMillis()).put("orderId", "GPA." + UUID.randomUUID());
        final Purchase purchase = new Purchase(json.toString());
        synchronized (ownedPurchases) {
            ownedPurchases.add(purchase);
        }
        return purchase;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Always connects and reports OK, where the library binds to the Play service and can
        // report a failure.
        connected = true;
        k = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    @Override
    public void a(String type, PurchasesResponseListener listener) {
        if (!connected) {
            listener.onQueryPurchasesResponse(f(), new ArrayList<>());
            return;
        }
        final List<Purchase> owned;
        synchronized (ownedPurchases) {
            owned = "subs".equals(type) ? new ArrayList<>(ownedPurchases) : new ArrayList<>();
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, String productId) {
        if (!connected) {
            return f();
        }
        // Always reports USER_CANCELED with no purchases, where the library opens the Play
        // purchase screen.
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase of " + productId + " was not completed"),
                null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Acknowledges an owned purchase by its token, off the main thread. */
    public BillingResult acknowledge(String purchaseToken) {
        // Answers at once by token, where the library's acknowledgePurchase takes
        // AcknowledgePurchaseParams and answers through a listener.
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    try {
                        purchase.c.put("acknowledged", true);
                    } catch (JSONException e) {
                        return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
                    }
                    return new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        zzb.zzn("BillingClient", "Unknown purchase token.");
        return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token");
    }

    /** Runs the task off the main thread; onTimeout runs on the handler when it outlasts timeoutMillis. */
    public Future<?> h(Callable<?> task, long timeoutMillis, Runnable onTimeout, Handler timeoutHandler) {
        final Future<?> future;
        try {
            future = executor.submit(task);
        } catch (RejectedExecutionException e) {
            zzb.zzn("BillingClient", "Async task couldn't be scheduled: " + e);
            return null;
        }
        timeoutHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                onTimeout.run();
            }
        }, timeoutMillis);
        return future;
    }

    /** The handler that results are reported on. */
    public Handler d() {
        return handler;
    }

    /** The result for a request that could not be made in the client's current state. */
    public BillingResult f() {
        return connected ? new BillingResult(BillingResponseCode.ERROR, "Internal error")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }
}
