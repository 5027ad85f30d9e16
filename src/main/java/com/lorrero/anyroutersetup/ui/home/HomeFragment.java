/*
 * Sets up the home screen: loads router names from the Sheet1 table into an autocomplete field,
 * shows the gateway and device IP addresses from the Wi-Fi DHCP info, and adds AppLovin ads when
 * the "premium" preference is false. Editor actions on the field go to a RouterNameActionListener
 * given this fragment. Router names are read on each onCreateView call, before the layout is
 * inflated.
 */
package com.lorrero.anyroutersetup.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorrero.anyroutersetup.R;

import java.util.ArrayList;

import data.RouterDataHelper;

import database.DatabaseHelper;

import listeners.RouterNameActionListener;

import utils.NetworkUtils;

public class HomeFragment extends Fragment {

    public AutoCompleteTextView routerNameInput;
    public LottieAnimationView animationView;
    public LinearLayout defaultLayout;
    /**
     * Kept as fields, unlike the router and device IP views, which stay local to onCreateView.
     */
    public TextView routerDefaultIpText;
    public TextView usernameText;
    public TextView passwordText;
    public String gatewayIp;
    public String deviceIp;
    public String[] routerNames;
    public MaxAdView bannerAd;
    public MaxInterstitialAd interstitialAd;
    /**
     * Used both as the cursor column index and as the starting index for copying names.
     */
    public final static  int NONE = 0x0;


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {


        DatabaseHelper db = new RouterDataHelper(getContext());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());


        ArrayList<String> routerList = new ArrayList<>();
        routerList.clear();

        SQLiteDatabase database = db.getReadableDatabase();
        // Every row of the table is read, and only column 0 is kept as a router name.
        Cursor cursor = database.rawQuery("SELECT * FROM Sheet1", null);
        cursor.moveToFirst();
        do{
            routerList.add(cursor.getString(NONE));
        } while (cursor.moveToNext());

        cursor.close();

        // setting the size with the number of values
        routerNames = new String[routerList.size()];



        int index = NONE;
        do{
            routerNames[index] = routerList.get(index);
            index++;
        } while (index < routerList.size());


        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // The list is no longer needed once routerNames holds the names.
        routerList.clear();
        routerNameInput = root.findViewById(R.id.routerName);

        animationView = root.findViewById(R.id.animationView);
        defaultLayout = root.findViewById(R.id.default_linear);

        // Ads are skipped only when "premium" is stored as true.
        if (!pref.getBoolean("premium", false)) {

            bannerAd = new MaxAdView( getResources().getString(R.string.banner), requireActivity());

            // Full width and content height inside the adview container.
            bannerAd.setLayoutParams( new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bannerAd.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            ViewGroup adViewRoot = root.findViewById(R.id.adview);
            adViewRoot.addView(bannerAd);
            bannerAd.loadAd();

            //AppLovin interstitial
            interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.interstitial), requireActivity());
            interstitialAd.loadAd();

        }

        final TextView routerIpText = root.findViewById(R.id.router_ip);
        final TextView myIpText = root.findViewById(R.id.my_ip);

        routerDefaultIpText = root.findViewById(R.id.router_default_ip);
        usernameText = root.findViewById(R.id.router_username);
        passwordText = root.findViewById(R.id.router_password);


        final WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        // Without a WifiManager both addresses stay null, and setText then shows empty text.
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            gatewayIp = NetworkUtils.formatIpAddress(dhcpInfo.gateway);
            deviceIp = NetworkUtils.formatIpAddress(dhcpInfo.ipAddress);
        }

        routerIpText.setText(gatewayIp);
        myIpText.setText(deviceIp);

        // The dropdown offers entries from routerNames as suggestions while the user types.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_dropdown_item, routerNames);
        routerNameInput.setAdapter(adapter);
        routerNameInput.setOnEditorActionListener(new RouterNameActionListener(this));

        // The cursor was closed and every name copied earlier, so the adapter no longer needs the
        // database.
        db.close();
        return root;
    }



    @Override
    public void onDestroy() {
        // The banner exists only for non-premium users, hence the null check.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
