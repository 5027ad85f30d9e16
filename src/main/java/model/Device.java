/*
 * An immutable record built by DeviceScanTask and shown by DeviceAdapter, which maps kind to a
 * label. For every device except this one, icon equals kind; this device has icon 0.
 */
package model;

/**
 * A device found on the Wi-Fi. kind is 1 for this device, 2 for the router and 0 for any other
 * host; icon is 2 for the router and 0 otherwise.
 */
public class Device {

    public final String ip;
    public final String mac;
    public final String vendor;
    public final int icon;
    public final int kind;
    public final String hostName;

    public Device(String ip, String mac, String vendor, int icon, int kind, String hostName) {
        this.ip = ip;
        this.mac = mac;
        this.vendor = vendor;
        this.icon = icon;
        this.kind = kind;
        this.hostName = hostName;
    }
}
