/*
 * Runs on each connectivity broadcast it is registered for. It sets the static
 * SpeedFragment.hasNetwork, which the speed screen's refresh button checks before rebuilding the
 * screen.
 */
package com.lorrero.anyroutersetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrero.anyroutersetup.ui.speed.SpeedFragment;

/**
 * On a connectivity change, records for the speed test whether a network is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Shared through a static field, so the last broadcast wins for every SpeedFragment
        // instance.
        SpeedFragment.hasNetwork = network != null && network.isConnected();
    }
}
