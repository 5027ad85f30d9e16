/*
 * Builds the connected-devices screen: inflates the layout, adds AppLovin banner and interstitial
 * ads unless the "premium" preference is true, sets up the RecyclerView and scan button, and opens
 * the vendor database helper. Scanning itself belongs to IPScanService, which onDestroy asks the
 * system to stop. getMacAddress returns the hardware address of the wlan0 interface as
 * colon-separated hex, or an empty string when it cannot.
 */
package com.lorrero.anyroutersetup.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.navigation.b_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;
import com.lorrero.anyroutersetup.service.IPScanService;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import adapter.DeviceAdapter;
import data.DeviceDataHelper;
import model.Device;

public class DevicesFragment extends Fragment {

    public Button scanButton;
    public RecyclerView deviceList;
    public TextView totalDevicesText;
    public CircularProgressBar progressView;
    public TextView progressText;
    public LottieAnimationView wifiAnimation;
    public WifiManager wifiManager;
    public MaxAdView bannerAd;
    public MaxInterstitialAd interstitialAd;


    public final HashMap<String, Device> devices = new HashMap<>();
    public final HashMap<String, String> hostNames = new HashMap<>();

    public DeviceAdapter adapter;


    public DeviceDataHelper vendorDatabase;

    public ArrayList<Device> deviceItems = new ArrayList<>();

    /**
     * Returns "" in three cases: no interface named wlan0 in any letter case, a null hardware
     * address, or any exception while listing interfaces.
     */
    public static String getMacAddress() {
        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"
                        // rather than "ffffffff".
                        String hex = Integer.toHexString(b & 0xFF);
                        // Pads single digits so each byte takes two characters; for example 10
                        // becomes "0a".
                        if (hex.length() == 1)
                            hex = "0".concat(hex);
                        mac.append(hex.concat(":"));
                    }

                    // Drops the colon left after the last byte, so {0x0a, 0xff} yields "0a:ff"; an
                    // empty address array yields "".
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public DevicesFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());


        View root = inflater.inflate(R.layout.fragment_devices, container, false);

        // A missing key counts as not premium, so ads are shown by default.
        if (!pref.getBoolean("premium", false)) {
            // The banner is created against the host activity and added into the R.id.adview
            // container; the interstitial is only loaded here.
            bannerAd = new MaxAdView( getResources().getString(R.string.banner), requireActivity());

            bannerAd.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            ViewGroup adViewRoot = root.findViewById(R.id.adview);
            adViewRoot.addView(bannerAd);
            bannerAd.loadAd();

            //AppLovin interstitial
            interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.interstitial), requireActivity());
            interstitialAd.loadAd();

        }

        scanButton = root.findViewById(R.id.button_start_scan);
        wifiAnimation = root.findViewById(R.id.animationWiFi);
        progressView = root.findViewById(R.id.waveLoadingView);
        progressText = root.findViewById(R.id.percentText);
        // wifiManager stays null if the fragment has no context at this point.
        if (getContext() != null) {
            wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        totalDevicesText = root.findViewById(R.id.totalConnectedDevices);

        // The cast requires the host activity to be BottomMainActivity, and requireNonNull throws
        // if that activity has no action bar.
        ActionBar actionBar =((BottomMainActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.connected_devices));
        deviceList = root.findViewById(R.id.found_devices_on_wifi);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        deviceList.setLayoutManager(layoutManager);
        deviceList.setHasFixedSize(true);
        deviceList.smoothScrollToPosition(0);

        // Built from the application context rather than the fragment's activity.
        vendorDatabase = new DeviceDataHelper(getContext().getApplicationContext());

        scanButton.setOnClickListener(new b_2(this, 1));

        return root;
    }
    @Override
    public void onDestroy() {
        // The banner null check covers premium users, for whom no banner was created.
        wifiAnimation = null;
        deviceList = null;
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        // Skipped when the fragment is detached; otherwise stopService is called with an intent
        // naming IPScanService.
        if (getContext() != null) {
            Intent intent = new Intent(getContext().getApplicationContext(), IPScanService.class);
            getContext().stopService(intent);
        }

        super.onDestroy();
    }

}
