package com.lorrero.anyroutersetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi details and router setup screens, and their no-Wi-Fi panels. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {

    /**
     * Wi-Fi is set before the activity is built. After the tab is selected, the looper is idled so
     * that the hosted fragment's view exists.
     */
    private static View open(int tab) throws Exception {
        TestWifi.connect("192.168.1.20", "192.168.1.1", "255.255.255.0");
        final BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).requireView();
    }

    private static void wifiState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiDetailsShowAndHide() throws Exception {
        final View root = open(R.id.navigation_wifi);
        assertEquals("HomeNet", text(root, R.id.router_name));
        assertEquals("192.168.1.1", text(root, R.id.router_ip));
        // TestWifi sets the BSSID in lowercase, so this screen shows it in uppercase.
        assertEquals("F0:9F:C2:12:34:56", text(root, R.id.router_mac));
        assertEquals("-55 dBm", text(root, R.id.router_rssi));
        assertEquals("5180 MHz", text(root, R.id.router_frequency));
        assertEquals("255.255.255.0", text(root, R.id.router_netmask));
        // The router_cidr view shows the lease duration in seconds, not a prefix length.
        assertEquals("86400s", text(root, R.id.router_cidr));
        // A link speed of 433 is shown with a "MB/s" suffix.
        assertEquals("433 MB/s", text(root, R.id.router_speed));
        assertEquals("9.9.9.9", text(root, R.id.router_dns1));
        assertEquals("1.0.0.1", text(root, R.id.router_dns2));

        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearNoWifi).getVisibility());
        // The network card and heading become INVISIBLE rather than GONE, so they keep their space
        // while the panel is shown.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.network_card).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.heading).getVisibility());
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        // When Wi-Fi is enabled again, the panel is removed from layout entirely (GONE) and the
        // card comes back.
        assertEquals(View.GONE, root.findViewById(R.id.linearNoWifi).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.network_card).getVisibility());
    }

    @Test
    public void routerPageLoadsGatewayAndHides() throws Exception {
        final View root = open(R.id.navigation_router);
        final WebView webView = root.findViewById(R.id.webview);
        assertEquals("http://192.168.1.1", shadowOf(webView).getLastLoadedUrl());

        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearNoWifi).getVisibility());
        // Unlike the details screen, the WebView is set to GONE while Wi-Fi is off.
        assertEquals(View.GONE, webView.getVisibility());
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(View.GONE, root.findViewById(R.id.linearNoWifi).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
