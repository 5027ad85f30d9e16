/*
 * Wraps one acknowledgement call as a Callable so an executor can run it. The client call blocks
 * on the executor's thread. Its result is logged with the request number and handed to
 * BillingListener.onAcknowledgeResponse through the client's handler.
 */
package billing;

import android.util.Log;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;

import java.util.concurrent.Callable;

import store.BillingListener;

/**
 * Acknowledges a purchase through the client off the main thread and reports the result to the
 * listener on the client's handler.
 */
public class AcknowledgeTask implements Callable<Void> {

    public final BillingClientImpl client;
    public final AcknowledgeParams params;
    public final BillingListener listener;
    /** Which of the client's requests this is, for the log. */
    public final int request;

    public AcknowledgeTask(BillingClientImpl client, AcknowledgeParams params, BillingListener listener, int request) {
        this.client = client;
        this.params = params;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public Void call() {
        // Blocks this worker thread until the client answers.
        final BillingResult result = client.acknowledge(params.purchaseToken);
        Log.d("BillingClient", "Request " + request + " answered " + result.getResponseCode());
        // Posted rather than called, so the listener runs on the thread of the handler returned by
        // d(), not on the worker.
        client.d().post(() -> listener.onAcknowledgeResponse(result));
        // Callable<Void> must still return a value, and null is the only one.
        return null;
    }
}
