package com.applovin.mediation.ads;

import android.app.Activity;

/**
 * Stand-in for the AppLovin MAX interstitial, which is not served here: ready once loaded, and
 * showing it uses it up. No ad network is contacted and nothing is drawn.
 */
public class MaxInterstitialAd {

    public final String adUnitId;
    public boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        // Ready at once, where the library's loadAd loads over the network and can fail.
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
    }
}
