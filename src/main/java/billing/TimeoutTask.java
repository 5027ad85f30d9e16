/*
 * Runs wherever it is posted. It sends SERVICE_TIMEOUT to the same onAcknowledgeResponse that a
 * real answer reaches, so the user sees that result's debug message and premium is left unchanged.
 */
package billing;

import android.util.Log;

import store.BillingListener;

/**
 * Reports a timeout to the listener when an acknowledgement outlasts its limit.
 */
public class TimeoutTask implements Runnable {

    public final BillingListener listener;
    /** Which of the client's requests timed out, for the log. */
    public final int request;

    public TimeoutTask(BillingListener listener, int request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void run() {
        Log.d("BillingClient", "Request " + request + " timed out");
        listener.onAcknowledgeResponse(BillingResults.SERVICE_TIMEOUT);
    }
}
