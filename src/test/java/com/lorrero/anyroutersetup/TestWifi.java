/*
 * Configures the shadow WifiManager so the app sees a connected network. It fills in a DhcpInfo
 * with the address, gateway, netmask, fixed DNS servers and lease, and a WifiInfo with the SSID,
 * BSSID, signal, frequency and link speed.
 */
package com.lorrero.anyroutersetup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Sets the Wi-Fi's DHCP and connection info as a connected device would have them. */
public final class TestWifi {

    /** DhcpInfo's form: the first octet in the low byte. */
    public static int address(String dotted) throws Exception {
        // A dotted IPv4 literal is parsed without any name lookup.
        final byte[] b = InetAddress.getByName(dotted).getAddress();
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public static void connect(String ip, String gateway, String netmask) throws Exception {
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        final DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = address(ip);
        dhcp.gateway = address(gateway);
        dhcp.netmask = address(netmask);
        dhcp.dns1 = address("9.9.9.9");
        dhcp.dns2 = address("1.0.0.1");
        // The lease is given in seconds. The Wi-Fi details screen shows it as "86400s".
        dhcp.leaseDuration = 86400;
        shadowOf(wifi).setDhcpInfo(dhcp);
        final WifiInfo info = ShadowWifiInfo.newInstance();
        // The WifiInfo address matches the DHCP address, so screens that read either source agree.
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("f0:9f:c2:12:34:56");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
