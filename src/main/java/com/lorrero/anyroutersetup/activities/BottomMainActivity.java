/*
 * Holds one fragment container under a bottom navigation bar. Each selected item builds a new
 * screen fragment, sets the item's title and replaces the container's content. The options menu
 * adds a single store entry that opens StoreActivity.
 */
package com.lorrero.anyroutersetup.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;
import com.lorrero.anyroutersetup.ui.home.HomeFragment;
import com.lorrero.anyroutersetup.ui.router.RouterSetUpFragment;
import com.lorrero.anyroutersetup.ui.speed.SpeedFragment;
import com.lorrero.anyroutersetup.ui.wifi.WiFiInfoFragment;

/**
 * The launcher: the bottom navigation switches between the five screens, and the menu opens the
 * store.
 */
public class BottomMainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(this);
        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and replacing it here would throw that state away.
        if (savedInstanceState == null) {
            // Calls the selection handler directly, so home is shown and titled without a tap.
            onNavigationItemSelected(navView.getMenu().findItem(R.id.navigation_home));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final Fragment fragment;
        final int id = item.getItemId();
        if (id == R.id.navigation_devices) {
            fragment = new DevicesFragment();
        } else if (id == R.id.navigation_wifi) {
            fragment = new WiFiInfoFragment();
        } else if (id == R.id.navigation_router) {
            fragment = new RouterSetUpFragment();
        } else if (id == R.id.navigation_speed) {
            fragment = new SpeedFragment();
        } else {
            fragment = new HomeFragment();
        }
        // Home sets no title of its own; the other screens replace this one.
        getSupportActionBar().setTitle(item.getTitle());
        // Each replace discards the previous screen. No transaction is added to the back stack, so
        // Back leaves the activity rather than returning to an earlier screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
        // Returning true makes the navigation bar show the item as selected.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_store) {
            startActivity(new Intent(this, StoreActivity.class));
            return true;
        }
        // Other menu items go to the default handling, which returns false for unknown ids.
        return super.onOptionsItemSelected(item);
    }
}
