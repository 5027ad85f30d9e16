/*
 * Starts the app from its launcher intent and walks every bottom-navigation tab. For each tab it
 * checks the fragment hosted in nav_host_fragment and the action-bar title. Finally it checks that
 * the store menu item starts StoreActivity. The fake Wi-Fi must be set before the activity is
 * built, and the main looper must be idled after each action so that posted fragment transactions
 * have run.
 */
package com.lorrero.anyroutersetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;
import com.lorrero.anyroutersetup.activities.StoreActivity;
import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;
import com.lorrero.anyroutersetup.ui.home.HomeFragment;
import com.lorrero.anyroutersetup.ui.router.RouterSetUpFragment;
import com.lorrero.anyroutersetup.ui.speed.SpeedFragment;
import com.lorrero.anyroutersetup.ui.wifi.WiFiInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher intent opens the main screen, whose tabs and menu work. */
@RunWith(RobolectricTestRunner.class)
public class BottomMainActivityTest {

    @Test
    public void launcherStartsTabsAndStore() throws Exception {
        // Wi-Fi details are set before the activity exists so that the screens read a connected
        // network on creation.
        TestWifi.connect("192.168.1.20", "192.168.1.1", "255.255.255.0");
        // The launch intent is resolved from the manifest, so this checks which activity is the
        // launcher.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorrero.anyroutersetup");
        assertEquals(BottomMainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume.
        final BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class, launch).setup().get();
        // Fragment transactions are posted to the main looper. Without idling, findFragmentById
        // could still return nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());

        final BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Each row is the tab id, the fragment class and the title. Home comes last, so the walk
        // ends by returning to the start tab.
        final Object[][] tabs = {
                {R.id.navigation_devices, DevicesFragment.class, "Connected devices"},
                {R.id.navigation_wifi, WiFiInfoFragment.class, "Wi-Fi details"},
                {R.id.navigation_router, RouterSetUpFragment.class, "Router setup"},
                {R.id.navigation_speed, SpeedFragment.class, "Speed test"},
                {R.id.navigation_home, HomeFragment.class, "Home"}};
        for (Object[] tab : tabs) {
            // The Object array boxes the id, so it is cast back to Integer before being unboxed to
            // an int.
            nav.setSelectedItemId((Integer) tab[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getClass());
            assertEquals(tab[2], activity.getSupportActionBar().getTitle().toString());
        }

        // clickMenuItem triggers the options-menu handler. The started intent is only recorded, so
        // getNextStartedActivity reads it without StoreActivity running.
        shadowOf(activity).clickMenuItem(R.id.action_store);
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
