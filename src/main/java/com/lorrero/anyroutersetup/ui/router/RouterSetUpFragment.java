/*
 * Shows the router's own web admin page inside a WebView, pointed at the gateway address from the
 * Wi-Fi DHCP info, with a banner ad unless the "premium" preference is set. onCreateView builds
 * the view, adds the ad and loads the page once. A receiver registered in onStart and removed in
 * onStop then swaps the WebView for a no-Wi-Fi layout as the Wi-Fi radio turns off or on.
 * onDestroy drops the view references and destroys the banner.
 */
package com.lorrero.anyroutersetup.ui.router;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.ads.MaxAdView;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;

import java.util.Objects;

import utils.NetworkUtils;

public class RouterSetUpFragment extends Fragment {

    public WebView routerWebView;
    public String gatewayIp;
    public MaxAdView bannerAd;
    public LinearLayout noWifiLayout = null;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        View root = inflater.inflate(R.layout.fragment_router_setup, container, false);

        routerWebView = root.findViewById(R.id.webview);
        noWifiLayout = root.findViewById(R.id.linearNoWifi);

        // A missing "premium" key reads as false, so the banner is created and loaded unless the
        // flag was stored as true.
        if (!pref.getBoolean("premium", false)) {
            bannerAd = new MaxAdView(getResources().getString(R.string.banner), requireActivity());
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            bannerAd.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ViewGroup viewGroup = root.findViewById(R.id.adview);
            viewGroup.addView(bannerAd);
            bannerAd.loadAd();
        }

        // The cast and requireNonNull make this throw if the host activity is not
        // BottomMainActivity or has no support action bar.
        Objects.requireNonNull(((BottomMainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.router_setup));
        WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the WebView is left unconfigured and loads nothing.
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            gatewayIp = NetworkUtils.intToIp(dhcpInfo.gateway);
            String url = "http://" + gatewayIp;

            // A WebViewClient keeps link navigation inside this WebView instead of handing URLs to
            // another app. Wide viewport with overview mode lays the page out at its own width and
            // zooms out to fit, with zoom enabled.
            routerWebView.setWebViewClient(new WebViewClient());
            routerWebView.getSettings().setBuiltInZoomControls(true);
            routerWebView.getSettings().setLoadWithOverviewMode(true);
            routerWebView.getSettings().setSupportZoom(true);
            routerWebView.getSettings().setJavaScriptEnabled(true);
            routerWebView.getSettings().setUseWideViewPort(true);
            routerWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            routerWebView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Fields are cleared before super.onDestroy. The banner is destroyed only if it was
        // created, which skips premium users.
        routerWebView = null;
        noWifiLayout = null;
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop on the same context, so the receiver runs only
        // while the fragment is started. The two calls must stay paired or unregisterReceiver
        // throws.
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        requireContext().registerReceiver(wifiStateReceiver, intentFilter);
    }

    public final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to WIFI_STATE_UNKNOWN, which matches neither case below,
            // so the views are left as they are; intermediate states are ignored the same way.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Disabled hides the WebView and shows the no-Wi-Fi layout, and enabled restores it.
            // The page is not reloaded when Wi-Fi returns.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED: // 1

                    noWifiLayout.setVisibility(View.VISIBLE);
                    routerWebView.setVisibility(View.GONE);
                    break;

                case WifiManager.WIFI_STATE_ENABLED: // 3
                    routerWebView.setVisibility(View.VISIBLE);
                    noWifiLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        requireContext().unregisterReceiver(wifiStateReceiver);
    }


}
