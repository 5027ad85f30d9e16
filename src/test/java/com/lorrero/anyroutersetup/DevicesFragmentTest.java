/*
 * Puts the device on a loopback /29 network and runs device scans. Tapping scan records an
 * IPScanService intent, which the helper runs by hand; the service sends results back through the
 * intent's ResultReceiver, and the fragment fills its list. The scan is repeated to check that
 * results are replaced rather than added. The path with SDK_INT set to 29 is checked separately,
 * and the service is also driven directly, including a failing run.
 */
package com.lorrero.anyroutersetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;
import com.lorrero.anyroutersetup.service.IPScanService;
import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.Device;

/** Devices: the scan button, IPScanService and the receiver list a loopback subnet's hosts. */
@RunWith(RobolectricTestRunner.class)
public class DevicesFragmentTest {

    @Test
    public void scanListsReachableHosts() throws Exception {
        // 127.0.0.0/29: hosts .1 (the router) to .6, this device being .2.
        TestWifi.connect("127.0.0.2", "127.0.0.1", "255.255.255.248");
        final BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
        DevicesFragment fragment = open(activity);
        // Running twice and still expecting 6 shows that a second scan replaces the list rather
        // than adding to it.
        for (int scan = 0; scan < 2; scan++) {
            scan(fragment);
            // The third argument is the allowed delta, so progress must be exactly 100.
            assertEquals(100f, fragment.progressView.getProgress(), 0f);
            assertList(fragment, "Total devices: 6");
        }

        final int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 29 to take that branch of the fragment. The finally block restores
        // it, because the static field would otherwise leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // Reopening creates a fresh fragment whose adapter starts null.
            fragment = open(activity);
            scan(fragment);
            // On this path the adapter is filled later, so the loop waits up to 10 seconds. Every
            // 20 ms it runs pending main-looper work, and it stops as soon as the adapter is set.
            for (long end = System.currentTimeMillis() + 10000; fragment.adapter == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertList(fragment, "Total devices: 6");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void serviceSendsEachScanAloneAndItsFailure() throws Exception {
        TestWifi.connect("127.0.0.2", "127.0.0.1", "255.255.255.248");
        final List<Integer> codes = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        // With a null Handler, ResultReceiver calls onReceiveResult on the sending thread, so the
        // lists are filled before each onHandleIntent returns.
        final Intent intent = new Intent().putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Results sent with code -1 are skipped, so only the final code of each run is
                // recorded.
                if (code != -1) {
                    codes.add(code);
                    // A result bundle with no "results" array counts as 0.
                    counts.add(data.getStringArray("results") == null ? 0 : data.getStringArray("results").length);
                }
            }
        });
        final IPScanService service = Robolectric.buildService(IPScanService.class, intent).create().get();
        service.onHandleIntent(intent);
        // A second run on the same service still reports 6, not 12, so each scan is sent on its
        // own.
        service.onHandleIntent(intent);
        // Without the Wi-Fi state permission, the third run must end in STATUS_ERROR with no
        // results.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
        service.onHandleIntent(intent);
        assertEquals(Arrays.asList(IPScanService.STATUS_FINISHED, IPScanService.STATUS_FINISHED, IPScanService.STATUS_ERROR), codes);
        assertEquals(Arrays.asList(6, 6, 0), counts);
    }

    /**
     * Switching to home and back forces the devices tab to be selected anew, which yields a newly
     * created DevicesFragment.
     */
    private static DevicesFragment open(BottomMainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_devices);
        shadowOf(Looper.getMainLooper()).idle();
        return (DevicesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Started services do not run under Robolectric, so the recorded intent is taken from the
     * shadow application and its onHandleIntent is run directly. The looper is idled afterwards so
     * the posted results reach the fragment.
     */
    private static void scan(DevicesFragment fragment) {
        fragment.scanButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress view must already be visible after the click, before any result arrives.
        assertEquals(View.VISIBLE, fragment.progressView.getVisibility());
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(IPScanService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertList(DevicesFragment fragment, String total) {
        assertEquals(total, fragment.totalDevicesText.getText().toString());
        assertEquals(6, fragment.deviceList.getAdapter().getItemCount());
        // The map is keyed by IP so the checks do not depend on list order. The item count is
        // asserted separately because duplicate IPs would collapse in the map.
        final HashMap<String, Device> byIp = new HashMap<>();
        for (Device device : fragment.deviceItems) {
            byIp.put(device.ip, device);
        }
        // Kind 1 goes to this device's address, 2 to the gateway and 0 to another host, matching
        // the addresses given to TestWifi.connect.
        assertEquals(1, byIp.get("127.0.0.2").kind);
        assertEquals(2, byIp.get("127.0.0.1").kind);
        assertEquals(0, byIp.get("127.0.0.6").kind);
        assertEquals(View.VISIBLE, fragment.deviceList.getVisibility());
    }
}
