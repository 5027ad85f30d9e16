/*
 * Converts Wi-Fi int addresses to dotted text and dotted netmasks to prefix lengths.
 */
package utils;

/**
 * Turns the int addresses that DhcpInfo and WifiInfo give, first octet in the low byte, into
 * dotted text.
 */
public class NetworkUtils {

    public static String intToIp(int address) {
        // The low byte comes first, so 0x0101A8C0 gives 192.168.1.1. The top octet uses >>> so
        // that a set sign bit still gives 0 to 255, and >> binds tighter than &.
        return (address & 0xFF) + "." + (address >> 8 & 0xFF) + "." + (address >> 16 & 0xFF) + "."
                + (address >>> 24);
    }

    public static String formatIpAddress(int address) {
        return intToIp(address);
    }

    /**
     * Counts the set bits of a dotted netmask: "255.255.255.0" gives 24.
     */
    public static int getPrefixLength(String netmask) {
        int length = 0;
        for (String octet : netmask.split("\\.")) {
            // An octet that is not a decimal number throws NumberFormatException.
            length += Integer.bitCount(Integer.parseInt(octet));
        }
        return length;
    }
}
