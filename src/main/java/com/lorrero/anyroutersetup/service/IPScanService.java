/*
 * Scans the local Wi-Fi subnet for reachable hosts in a background IntentService and reports to
 * the caller through the ResultReceiver in the intent's "receiver" extra. onHandleIntent holds a
 * partial wake lock, derives the prefix length from the DHCP netmask, rebuilds the mask as a
 * dotted string and hands host and mask to NetworkScanner. The anonymous HostFoundListener appends
 * "ip hostname" entries to foundDevices and forwards progress with result code -1. Once scan
 * returns, the collected list goes out with STATUS_FINISHED, or STATUS_ERROR if anything inside
 * the try throws.
 */
package com.lorrero.anyroutersetup.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Objects;

import scanner.HostFoundListener;
import scanner.NetworkScanner;
import scanner.SubnetInfo;

import utils.NetworkUtils;

public class IPScanService extends IntentService {

    /**
     * Filled by the listener callbacks during scan and read right after it returns, within the
     * same onHandleIntent call.
     */
    final public ArrayList<String> foundDevices;


    /**
     * Recomputed on each intent from the DHCP netmask; 24 is used when the netmask reads 0.0.0.0.
     */
    public int prefixLength = 0;
    /**
     * Usable host count for the prefix, 2^(32 - prefix) - 2 without the network and broadcast
     * addresses; for example 24 gives 256 - 2 = 254. Prefixes outside 16 to 30 leave the previous
     * value in place.
     */
    public int maxHosts = 2;


    public IPScanService(){
        super("IPScanService");
        foundDevices = new ArrayList<>();

    }
    public static final int STATUS_FINISHED = 0x02;
    public static final int STATUS_ERROR = 0x03;
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = Objects.requireNonNull(pm).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
        // The timeout caps the lock at 600000 ms if the release at the end is never reached.
        wakeLock.acquire(600_000L /*10 minutes*/);

        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String nm = NetworkUtils.formatIpAddress(dhcpInfo.netmask);


            if (nm.equals("0.0.0.0")){
                prefixLength = 24;
            }
            else{
                prefixLength = NetworkUtils.getPrefixLength(nm);
            }

            switch (prefixLength) {
                case 30:
                    maxHosts = 2;
                    break;
                case 29:
                    maxHosts = 6;
                    break;
                case 28:
                    maxHosts = 14;
                    break;
                case 27:
                    maxHosts = 30;
                    break;
                case 26:
                    maxHosts = 62;
                    break;
                case 25:
                    maxHosts = 126;
                    break;
                case 24:
                    maxHosts = 254;
                    break;
                case 23:
                    maxHosts = 510;
                    break;
                case 22:
                    maxHosts = 1022;
                    break;
                case 21:
                    maxHosts = 2046;
                    break;
                case 20:
                    maxHosts = 4094;
                    break;
                case 19:
                    maxHosts = 8190;
                    break;
                case 18:
                    maxHosts = 16382;
                    break;
                case 17:
                    maxHosts = 32766;
                    break;
                case 16:
                    maxHosts = 65534;
                    break;
            }

        }

        // Read outside the try; a null receiver makes requireNonNull below throw, and the catch
        // then skips the error send.
        ResultReceiver rec = intent.getParcelableExtra("receiver");

        try {
            // The service lives on across queued scans, so each scan starts from an empty list.
            foundDevices.clear();
            HostFoundListener listener = new HostFoundListener() {

                public int index = 1;

                @Override
                public void onHostFound(String reachableIp) {
                    try {
                        InetAddress inetAddress = InetAddress.getByName(reachableIp);
                        // The reverse lookup falls back to the IP text when no name resolves, so
                        // each entry has two space-separated parts.
                        String name = inetAddress.getCanonicalHostName();
                        foundDevices.add(reachableIp + " " + name);
                        System.err.println("Found" + inetAddress.getHostName());

                    } catch (UnknownHostException e) {
                        // An address that fails to resolve is printed and left out of
                        // foundDevices.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(float progress) {
                    Bundle bundle = new Bundle();
                    bundle.putFloat("progress", progress);
                    // Progress uses result code -1, distinct from STATUS_FINISHED and
                    // STATUS_ERROR, and carries the float under "progress".
                    rec.send(-1, bundle);
                }
            };

            final NetworkScanner scanner = new NetworkScanner(listener);
            final String host = NetworkUtils.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            // Shift binds looser than subtraction, so this is -1 << (32 - prefixLength); for 24
            // that is -1 << 8, giving 0xFFFFFF00.
            final int mask = -1 << 32 - prefixLength;

            // Splits the mask into dotted bytes, most significant first, so 0xFFFFFF00 gives 255,
            // 255, 255, 0.
            final byte[] bytes = new byte[]{
                    (byte) (mask >>> 24),
                    (byte) (mask >> 16 & 0xFF),
                    (byte) (mask >> 8 & 0xFF),
                    (byte) (mask & 0xFF)
            };

            String netmask = "0.0.0.0";
            try {
                netmask = InetAddress.getByAddress(bytes).getHostAddress();
            } catch (UnknownHostException e) {
                System.err.println(e.getMessage());
            }

            SubnetInfo subnetInfo = new SubnetInfo(host, netmask);
            // Blocks until the scan ends, so foundDevices is complete when it is copied below.
            scanner.scan(subnetInfo);

            final String[] devArray = foundDevices.toArray(new String[0]);
            Bundle bundle = new Bundle();
            bundle.putStringArray("results", devArray);
            Objects.requireNonNull(rec);
            rec.send(STATUS_FINISHED, bundle);
        } catch (Exception exp) {
            exp.printStackTrace();
            if (rec != null) {
                rec.send(STATUS_ERROR, new Bundle());
            }
        }

        // Runs after both the success and error paths, since the catch does not rethrow.
        wakeLock.release();

    }
}
