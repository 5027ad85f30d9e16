/*
 * Hosts the speed-test screen. It picks between the test layout and a no-network layout from the
 * static hasNetwork flag, wires the views and ad units, and hands button clicks to
 * SpeedClickListener. onCreate registers a NetworkChangeReceiver on the application context for
 * connectivity broadcasts and onDestroy removes it, so it spans the fragment's whole life rather
 * than its view's. The markActive, markTesting and markInactive helpers recolor a title and show
 * or hide its value field, and each does nothing once the fragment is detached. onCreate resets
 * the test flags to false.
 */
package com.lorrero.anyroutersetup.ui.speed;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.lorrero.anyroutersetup.NetworkChangeReceiver;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Objects;

import speedtest.SpeedTestTask;

import listener.SpeedClickListener;

public class SpeedFragment extends Fragment {

    public SharedPreferences prefs;
    public Button goButton;
    public TextView pingTitle;
    public TextView downloadTitle;
    public TextView uploadTitle;
    public TextView testingStatus;
    public TextView pingValue;
    public TextView uploadValue;
    public TextView downloadValue;
    public TextView serverStatus;
    public ImageView downloadIcon;
    public ImageView uploadIcon;
    public ImageView pingIcon;
    public View testingView;
    public PointerSpeedometer speedometer;
    public String serverAddress;
    public boolean pingDone = false;
    public boolean testPaused = false;
    public SpeedTestTask testTask = null;
    public Boolean testRunning = false;
    public double currentSpeed;
    public boolean wasConnected = false;
    public boolean speedTestStarted = false;
    public LottieAnimationView pingAnimation;
    public LottieAnimationView uploadAnimation;
    public LottieAnimationView downloadAnimation;
    /**
     * Static, so one value is shared by every instance. onCreateView reads it each time a view is
     * built, and nothing in this class assigns it after the initial true.
     */
    public static boolean hasNetwork = true;
    public MaxAdView bannerAd;
    public MaxInterstitialAd interstitialAd;

    /**
     * Keeps at most two decimals and drops trailing zeros: 3.14159 formats as 3.14 and 5.0 as 5.
     */
    public DecimalFormat speedFormat;
    public BroadcastReceiver networkReceiver;
    public HashSet<String> pendingUrls;
    public boolean uploadDone = false;
    public boolean downloadDone = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Default preferences are read once here and reused by onCreateView for the premium check.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        super.onCreate(savedInstanceState);

        // Set the initial status
        serverAddress = "";
        speedTestStarted = false;
        wasConnected = false;
        testPaused = false;
        pingDone = false;
        downloadDone = false;
        uploadDone = false;
        speedFormat = new DecimalFormat("#.##");

        pendingUrls = new HashSet<>();
        networkReceiver = new NetworkChangeReceiver();
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Both branches register the same filter, so registration happens on API level M and
        // above. Below M nothing is registered, and the catch in onDestroy covers that case.
        if (currentApiVersion >= Build.VERSION_CODES.N) {

            //register broadcast receiver
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // The application context ties the receiver to the application rather than the
            // activity. onDestroy must unregister from that same context.
            requireActivity().getApplicationContext().registerReceiver(networkReceiver, filter);
        } else if (currentApiVersion >= Build.VERSION_CODES.M) {

            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            requireActivity().getApplicationContext().registerReceiver(networkReceiver, filter);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId;
        // A false hasNetwork selects the no-network layout, and the later lookups of test views
        // then run against that layout.
        if (hasNetwork) {
            layoutId = R.layout.fragment_speed_test;
        } else {
            layoutId = R.layout.fragment_no_network;
        }

        View root = inflater.inflate(layoutId, container, false);

        // A view made again for the same fragment replaces the banner, so the earlier one goes.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Premium users get neither the banner nor the interstitial. The interstitial is only
        // loaded here and is not shown in this class.
        if (!prefs.getBoolean("premium", false)) {
            bannerAd = new MaxAdView(getResources().getString(R.string.banner), requireActivity());
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            bannerAd.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ViewGroup viewGroup = root.findViewById(R.id.adview);
            viewGroup.addView(bannerAd);
            bannerAd.loadAd();

            interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.interstitial), requireActivity());
            interstitialAd.loadAd();

        }
        Objects.requireNonNull(((BottomMainActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.speed_test));
        Button refresh = root.findViewById(R.id.refresh_button);

        pingAnimation = root.findViewById(R.id.animationPing);
        uploadAnimation = root.findViewById(R.id.animationUpload);
        downloadAnimation = root.findViewById(R.id.animationDownload);


        testingView = root.findViewById(R.id.incude_speedTest_speedTestTesting);
        goButton = root.findViewById(R.id.button_speedTestGo_go);
        testingStatus = root.findViewById(R.id.textView_speedTestTesting_status);
        pingTitle = root.findViewById(R.id.textView_speedTest_pingTitle);
        downloadTitle = root.findViewById(R.id.textView_speedTest_downloadTitle);
        uploadTitle = root.findViewById(R.id.textView_speedTest_uploadTitle);
        pingValue = root.findViewById(R.id.textView_speedTest_pingValue);
        downloadValue = root.findViewById(R.id.textView_speedTest_downloadValue);
        uploadValue = root.findViewById(R.id.textView_speedTest_uploadValue);
        serverStatus = root.findViewById(R.id.tv_server_status);
        speedometer = root.findViewById(R.id.speedoMeter_speedTestTesting_netSpeed);

        pingIcon = root.findViewById(R.id.pingInactiveIcon);
        downloadIcon = root.findViewById(R.id.downloadInactiveIcon);
        uploadIcon = root.findViewById(R.id.uploadInactiveIcon);

        // Only one button gets a listener: with a network the go button uses SpeedClickListener
        // with 1, and without one the refresh button uses 0.
        if (hasNetwork) {
            goButton.setOnClickListener(new SpeedClickListener(this, 1));
        }

        if (!hasNetwork) {
            refresh.setOnClickListener(new SpeedClickListener(this, 0));
        }
        return root;
    }

    /**
     * Highlights the title and hides the value field with INVISIBLE, so the layout keeps the
     * field's space.
     */
    public void markActive(TextView title, TextView field) {
        // Returns early when detached, since the colors come from the activity's resources and
        // getActivity would be null.
        if (getActivity() == null || !isAdded()) return;
        title.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        field.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the value field and gives both the title and the field the primary color.
     */
    public void markTesting(TextView title, TextView field) {

        if (getActivity() == null || !isAdded()) return;
        Resources resources = requireActivity().getResources();
        title.setTextColor(resources.getColor(R.color.colorPrimary));
        field.setVisibility(View.VISIBLE);
        field.setTextColor(resources.getColor(R.color.colorPrimary));

    }

    /**
     * Restores the inactive title color and hides the value field, keeping its space.
     */
    public void markInactive(TextView title, TextView field) {

        if (getActivity() == null || !isAdded()) return;
        title.setTextColor(getActivity().getResources().getColor(R.color.speedTestsInactive));
        field.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as below API level M. It is caught so onDestroy still goes on to destroy the
        // banner.
        try {
            requireActivity().getApplicationContext().unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }


}
