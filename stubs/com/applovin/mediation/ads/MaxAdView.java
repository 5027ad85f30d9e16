package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AppLovin MAX banner, which is not served here: a plain view that shows a
 * placeholder once an ad is loaded. No ad network is contacted.
 */
public class MaxAdView extends TextView {

    public final String adUnitId;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
    }

    public void loadAd() {
        // Only sets text, where the library's loadAd fetches a banner over the network.
        setText("Ad");
    }

    public void destroy() {
        setText("");
    }
}
