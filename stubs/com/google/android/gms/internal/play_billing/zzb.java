package com.google.android.gms.internal.play_billing;

import android.util.Log;

/**
 * Part of the Play Billing stand-in, which is not served here: its logger.
 */
public final class zzb {

    public static void zzn(String tag, String message) {
        Log.w(tag, message);
    }
}
