/*
 * Runs off the main thread over the hosts already in fragment.hostNames. For each host it picks a
 * MAC from the ARP table and a vendor from the vendor database, classing the gateway as router and
 * ownIp as this device. The devices are then posted to the main thread, where show merges them
 * into the fragment's map and installs a new adapter.
 */
package task;

import android.net.DhcpInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import adapter.DeviceAdapter;
import model.Device;
import utils.NetworkUtils;

/**
 * Builds the device list on Android 10 and older, where the MAC of other hosts can still be read
 * from the system's ARP table, then shows it on the main thread.
 */
public class DeviceScanTask implements Runnable {

    public static final String ARP_TABLE = "/proc/net/arp";

    public final DevicesFragment fragment;
    public final String macAddress;
    public final String ownIp;
    public final String macPrefix;
    public final DhcpInfo dhcpInfo;

    public DeviceScanTask(DevicesFragment fragment, String macAddress, String ownIp, String macPrefix, DhcpInfo dhcpInfo) {
        this.fragment = fragment;
        this.macAddress = macAddress;
        this.ownIp = ownIp;
        this.macPrefix = macPrefix;
        this.dhcpInfo = dhcpInfo;
    }

    /**
     * The MAC of each IP in the ARP table, in capitals; incomplete entries are left out.
     */
    public static HashMap<String, String> readArpTable() {
        final HashMap<String, String> macs = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_TABLE))) {
            // Skips the header row.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // Columns are split on whitespace; in this table the fourth column, fields[3], is
                // the hardware address.
                final String[] fields = line.trim().split("\\s+");
                // An all-zero address is an incomplete entry and is left out.
                if (fields.length > 3 && !fields[3].equals("00:00:00:00:00:00")) {
                    macs.put(fields[0], fields[3].toUpperCase());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macs;
    }

    @Override
    public void run() {
        final HashMap<String, String> macs = readArpTable();
        final String gatewayIp = NetworkUtils.intToIp(dhcpInfo.gateway);
        final HashMap<String, Device> found = new HashMap<>();
        for (Map.Entry<String, String> host : fragment.hostNames.entrySet()) {
            final String ip = host.getKey();
            final String mac = macs.get(ip);
            // The gateway from DHCP is kind 2; every other host starts as kind 0.
            final int kind = ip.equals(gatewayIp) ? 2 : 0;
            // This device uses the given MAC, icon 0 and kind 1, and its name comes from the
            // build's brand and model.
            if (ip.equals(ownIp)) {
                // When the own prefix is 02:00:00, the build's manufacturer and model stand in as
                // vendor instead of a lookup.
                found.put(ip, new Device(ip, macAddress, macPrefix.equals("02:00:00")
                        ? Build.MANUFACTURER + " " + Build.MODEL
                        : fragment.vendorDatabase.findVendor(macPrefix).name, 0, 1, Build.BRAND + " " + Build.MODEL));
            } else if (mac != null) {
                // The first eight characters are the three-octet prefix, so "AA:BB:CC:DD:EE:FF"
                // looks up "AA:BB:CC".
                found.put(ip, new Device(ip, mac, fragment.vendorDatabase.findVendor(mac.substring(0, 8)).name,
                        kind, kind, host.getValue()));
            } else {
                // No ARP entry: the gateway still shows as a router, and any other host as
                // unknown.
                found.put(ip, new Device(ip, kind == 2 ? "02:00:00:00:00:00" : "<UNKNOWN>",
                        kind == 2 ? "Router" : "UNKNOWN", kind, kind, host.getValue()));
            }
        }
        // Closed only after every lookup in the loop has run.
        fragment.vendorDatabase.close();
        new Handler(Looper.getMainLooper()).post(() -> show(found));
    }

    public void show(HashMap<String, Device> found) {
        // If the view was destroyed while scanning, the results are dropped.
        if (fragment.deviceList == null || fragment.getContext() == null) {
            return;
        }
        // Merges by IP, so a host found again replaces its earlier entry.
        fragment.devices.putAll(found);
        // The row order follows the HashMap's iteration order, not address order.
        fragment.deviceItems = new ArrayList<>(fragment.devices.values());
        fragment.deviceList.setVisibility(View.VISIBLE);
        fragment.progressView.setVisibility(View.GONE);
        fragment.progressText.setVisibility(View.GONE);
        fragment.totalDevicesText.setVisibility(View.VISIBLE);
        fragment.totalDevicesText.setText(String.format(Locale.getDefault(), "%s %d",
                fragment.getString(R.string.total_devices), fragment.deviceItems.size()));
        // A new adapter over the fresh list replaces the old one on every scan.
        fragment.adapter = new DeviceAdapter(fragment.requireContext(), fragment.deviceItems);
        fragment.deviceList.setAdapter(fragment.adapter);
    }
}
