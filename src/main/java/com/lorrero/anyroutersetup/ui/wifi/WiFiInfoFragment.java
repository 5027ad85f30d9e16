/*
 * Shows details of the current Wi-Fi connection, read once in onCreateView from WifiManager's
 * connection info and DHCP info, with a banner ad unless the "premium" preference is set. Gateway,
 * netmask, lease and DNS fields are filled from DHCP data whenever a context is present. RSSI,
 * frequency, link speed and BSSID are set only when the connection info has a non-empty SSID and a
 * BSSID. A receiver registered on the application context in onStart and removed in onStop toggles
 * between the details and a no-Wi-Fi layout as the radio is disabled or enabled. onDestroy clears
 * those view references and destroys the banner.
 */
package com.lorrero.anyroutersetup.ui.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.ads.MaxAdView;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;

import java.util.Objects;

import utils.NetworkUtils;

public class WiFiInfoFragment extends Fragment {

    public TextView headingView = null;
    public CardView networkCard = null;
    public MaxAdView bannerAd;
    public LinearLayout noWifiLayout = null;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());


        View root = inflater.inflate(R.layout.fragment_wifi_info, container, false);

        noWifiLayout = root.findViewById(R.id.linearNoWifi);

        // set actionbar title
        Objects.requireNonNull(((BottomMainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.title_wifi_details));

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


        // Find views
        TextView wifiName = root.findViewById(R.id.router_name);
        TextView ip = root.findViewById(R.id.router_ip);
        TextView mac = root.findViewById(R.id.router_mac);
        TextView rssi = root.findViewById(R.id.router_rssi);
        TextView netmask = root.findViewById(R.id.router_netmask);
        TextView frequency = root.findViewById(R.id.router_frequency);
        TextView lease = root.findViewById(R.id.router_cidr);
        TextView linkSpeed = root.findViewById(R.id.router_speed);
        headingView = root.findViewById(R.id.heading);
        TextView dns1 = root.findViewById(R.id.router_dns1);
        TextView dns2 = root.findViewById(R.id.router_dns2);
        networkCard = root.findViewById(R.id.network_card);

        // Get information
        if (getContext() != null) {
            Context context = requireContext().getApplicationContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String gateway = NetworkUtils.intToIp(dhcpInfo.gateway);
            String netmaskIp = NetworkUtils.intToIp(dhcpInfo.netmask);
            // Lease duration is shown as raw seconds, e.g. 86400 becomes "86400s".
            String leaseTime = dhcpInfo.leaseDuration + "s";
            // The regex strips one double quote at each end, so an SSID reported in quotes as
            // "HomeNet" shows as HomeNet. This value is kept if the check below fails.
            String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("^\"|\"$", "");

            // RSSI, frequency, link speed and MAC are written only when the SSID and BSSID are
            // present; otherwise those four views keep their layout text.
            if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals("") && wifiInfo.getBSSID() != null) {
                ssid = wifiInfo.getSSID().replaceAll("^\"|\"$", "");
                // Signal strength is shown in dBm as reported, e.g. -55 becomes "-55 dBm".
                rssi.setText(wifiInfo.getRssi() + " dBm");
                // Frequency is read only above API level 21 (LOLLIPOP); older levels show a fixed
                // string resource instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    frequency.setText(wifiInfo.getFrequency() + " MHz");
                } else {
                    frequency.setText(R.string.freq);
                }
                // Link speed is formatted as a whole number, e.g. 72 becomes "72 MB/s".
                linkSpeed.setText(String.format("%d MB/s", wifiInfo.getLinkSpeed()));
                mac.setText(wifiInfo.getBSSID().toUpperCase());
            }
            wifiName.setText(ssid);
            ip.setText(gateway);
            netmask.setText(netmaskIp);
            lease.setText(leaseTime);
            dns1.setText(NetworkUtils.intToIp(dhcpInfo.dns1));
            dns2.setText(NetworkUtils.intToIp(dhcpInfo.dns2));

        }
        return root;
    }

    @Override
    public void onDestroy() {
        // View references are cleared before super.onDestroy. The banner exists only for
        // non-premium users.
        networkCard = null;
        headingView = null;
        noWifiLayout = null;
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registration and removal both use the application context. Unregistering must use the
        // same context as registration or it throws, so the two calls must change together.
        requireContext().getApplicationContext().registerReceiver(wifiStateReceiver, intentFilter);
    }

    public final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to WIFI_STATE_UNKNOWN, which matches neither case below,
            // so the views keep their current visibility.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED: // 1

                    // INVISIBLE hides the heading and card but keeps their space. The no-Wi-Fi
                    // layout becomes GONE only in the enabled case.
                    noWifiLayout.setVisibility(View.VISIBLE);
                    headingView.setVisibility(View.INVISIBLE);
                    networkCard.setVisibility(View.INVISIBLE);
                    break;

                case WifiManager.WIFI_STATE_ENABLED: // 3
                    headingView.setVisibility(View.VISIBLE);
                    networkCard.setVisibility(View.VISIBLE);
                    noWifiLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        requireContext().getApplicationContext().unregisterReceiver(wifiStateReceiver);
    }


}
