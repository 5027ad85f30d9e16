/*
 * Runs the speed screen's test against a local SpeedTestServer whose address is stored in
 * preferences, against a closed port, and with the network taken away. The go helper clicks the
 * start button, waits for the task thread, then idles the main looper so that posted results reach
 * the views. Connectivity is switched through the shadow ConnectivityManager plus a
 * CONNECTIVITY_CHANGE broadcast, which the fragment's registered receiver handles.
 */
package com.lorrero.anyroutersetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;
import com.lorrero.anyroutersetup.ui.speed.SpeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import speedtest.SpeedTestTask;
import speedtestserver.SpeedTestServer;

/** The speed test against the stand-in server on a free loopback port, and with no network. */
@RunWith(RobolectricTestRunner.class)
public class SpeedFragmentTest {

    private static SpeedFragment open(int port) throws Exception {
        TestWifi.connect("192.168.1.20", "192.168.1.1", "255.255.255.0");
        // The server URL is written with commit(), which is synchronous, before the activity is
        // built, so the fragment reads it when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("speed_server", "http://127.0.0.1:" + port).commit();
        final BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
        return (SpeedFragment) select(activity, R.id.navigation_speed);
    }

    private static Object select(BottomMainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static SpeedTestTask go(SpeedFragment fragment) throws InterruptedException {
        // The button must hide as soon as it is clicked, before the task has finished.
        fragment.goButton.performClick();
        assertEquals(View.GONE, fragment.goButton.getVisibility());
        // The wait is capped at 30 seconds. Idling afterwards delivers the UI updates the task
        // posted, which clear testRunning and show the button again.
        fragment.testTask.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.testRunning);
        assertEquals(View.VISIBLE, fragment.goButton.getVisibility());
        return fragment.testTask;
    }

    private static double value(android.widget.TextView view) {
        // Throws NumberFormatException if the view holds anything but a number, such as the empty
        // text set before a run.
        return Double.parseDouble(view.getText().toString());
    }

    @Test
    public void goMeasuresPingDownloadAndUpload() throws Exception {
        // Port 0 asks the system for a free port, and getPort returns the one actually bound.
        final SpeedTestServer server = new SpeedTestServer(0);
        try {
            final SpeedFragment fragment = open(server.getPort());
            SpeedTestTask first = null;
            for (int run = 0; run < 2; run++) {
                // The values are cleared so that the asserts below can only pass on numbers
                // written by this run.
                fragment.pingValue.setText("");
                fragment.downloadValue.setText("");
                fragment.uploadValue.setText("");
                final SpeedTestTask task = go(fragment);
                // Each click must create a new task. On the first run, `first` is null.
                assertNotSame(first, task);
                first = task;
                assertEquals("Done", fragment.testingStatus.getText().toString());
                // Ping may be 0 against a loopback server, while download and upload must be above
                // 0.
                assertTrue(value(fragment.pingValue) >= 0);
                assertTrue(value(fragment.downloadValue) > 0);
                assertTrue(value(fragment.uploadValue) > 0);
                assertTrue(fragment.pingDone && fragment.downloadDone && fragment.uploadDone);
                assertFalse(fragment.interstitialAd.isReady());
            }
        } finally {
            // The server is stopped in finally so that its port is released even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void unreachableServerEndsWithMessage() throws Exception {
        final SpeedTestServer server = new SpeedTestServer(0);
        // Stopping the server straight away leaves a known port with nothing listening, so the
        // first step fails.
        server.stop();
        final SpeedFragment fragment = open(server.getPort());
        go(fragment);
        assertEquals("Speed-test server unreachable", fragment.testingStatus.getText().toString());
        // Ping is the first measurement, so a failure there leaves every stage unfinished.
        assertFalse(fragment.pingDone);
    }

    @Test
    public void noNetworkLayoutAndRefresh() throws Exception {
        // The port is irrelevant here because no test is started.
        final SpeedFragment fragment = open(0);
        final Context app = RuntimeEnvironment.getApplication();
        int registered = 0;
        // The fragment's receiver must be registered exactly once with the application.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            registered += wrapper.getBroadcastReceiver() == fragment.networkReceiver ? 1 : 0;
        }
        assertEquals(1, registered);
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, the broadcast makes the receiver set the static hasNetwork to
        // false. Because the field is static, the next fragment instance sees it too.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpeedFragment.hasNetwork);
        final BottomMainActivity activity = (BottomMainActivity) fragment.requireActivity();
        select(activity, R.id.navigation_home);
        // Leaving and returning creates a new fragment, which inflates the offline layout with its
        // refresh button.
        final SpeedFragment offline = (SpeedFragment) select(activity, R.id.navigation_speed);
        final View refresh = offline.requireView().findViewById(R.id.refresh_button);
        assertNotNull(refresh);

        // The network is restored first, so pressing refresh finds a connection and brings back
        // the layout with the go button.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        final MaxAdView banner = offline.bannerAd;
        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", banner.getText().toString());
        assertNotNull(offline.requireView().findViewById(R.id.button_speedTestGo_go));
    }
}
