/*
 * Receives scan status codes from a background scan service and writes them straight into the
 * devices fragment's views, maps and adapter. A listener must be set before results arrive, and it
 * must be a FragmentScanListener, because each result casts it to reach the fragment. Code 1
 * resets the progress display and code -1 updates it. The finished code parses "ip host" entries
 * into host names. On versions above Q it also builds device entries and binds the list; on older
 * versions it hands the work to DeviceScanTask on a new thread.
 */
package app.devicescan;

import android.net.DhcpInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.service.IPScanService;
import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;

import java.util.ArrayList;
import java.util.Locale;

import adapter.DeviceAdapter;
import model.Device;
import task.DeviceScanTask;
import utils.NetworkUtils;

public class DeviceScanReceiver extends ResultReceiver {

  /**
   * While this is null, incoming results are dropped without touching the fragment.
   */
  public ScanListener listener;

  /**
   * Declares no methods; implementations carry their own state, here the fragment reference.
   */
  public interface ScanListener {
  }

  /**
   * The handler picks the thread that onReceiveResult runs on, so pass one for the main thread
   * when the views are touched.
   */
  public DeviceScanReceiver(Handler handler) {
    super(handler);
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    // Read once into a local so a listener cleared mid-call does not change the checks below.
    ScanListener current = listener;
    if (current == null) {
      return;
    }
    // Casts the listener, so any other ScanListener implementation fails here with a
    // ClassCastException.
    FragmentScanListener scanListener = (FragmentScanListener) current;
    if (resultCode == -1) {
      // Progress update
      DevicesFragment fragment = scanListener.fragment;
      float progress = resultData.getFloat("progress");
      // The cast truncates, so 42.7 shows as 42 on the bar while the text below keeps "42.7".
      fragment.progressView.setProgress((int) progress);
      fragment.progressText.setText(String.format("%s%s", progress,
          fragment.getString(R.string.percent)));
    } else if (resultCode == 1) {
      // Scan started
      DevicesFragment fragment = scanListener.fragment;
      fragment.progressView.setProgress(0.0F);
      fragment.progressText.setText("0%");
      fragment.deviceList.setVisibility(View.GONE);
      fragment.progressView.setVisibility(View.VISIBLE);
    } else if (resultCode == IPScanService.STATUS_FINISHED) {
      // Scan finished; each result is "<ip> <host name>"
      DevicesFragment fragment = scanListener.fragment;
      String[] results = resultData.getStringArray("results");
      if (results != null && results.length > 0) {
        for (String result : results) {
          if (result != null) {
            String[] parts = result.split(" ");
            fragment.hostNames.put(parts[0], parts[1]);
          }
        }
      }
      MaxInterstitialAd interstitialAd = fragment.interstitialAd;
      if (interstitialAd != null && interstitialAd.isReady()) {
        fragment.interstitialAd.showAd();
      }
      // Own and gateway IPs come from the DHCP integers so they can be matched against the first
      // field of each scan result.
      DhcpInfo dhcpInfo = fragment.wifiManager.getDhcpInfo();
      String ownIp = NetworkUtils.intToIp(dhcpInfo.ipAddress);
      String gatewayIp = NetworkUtils.intToIp(dhcpInfo.gateway);
      String bssid = fragment.wifiManager.getConnectionInfo().getBSSID();
      String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
      String macAddress;
      String macPrefix;
      if (!DevicesFragment.getMacAddress().isEmpty()) {
        macAddress = DevicesFragment.getMacAddress().toUpperCase();
        // The first eight characters are the vendor prefix, e.g. "AA:BB:CC:DD:EE:FF" gives
        // "AA:BB:CC".
        macPrefix = macAddress.substring(0, 8);
      } else {
        // When no MAC is available, a fixed fallback address is used; its prefix later selects the
        // device name instead of a vendor lookup.
        macAddress = "02:00:00:00:00:00";
        macPrefix = "02:00:00";
      }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
        if (results != null) {
          for (String result : results) {
            String[] parts = result.split(" ");
            // Own IP and gateway IP get dedicated entries; every other host falls through to the
            // generic entry.
            if (parts[0].equals(ownIp)) {
              fragment.devices.put(ownIp, new Device(ownIp, macAddress,
                  macPrefix.equals("02:00:00") ? deviceName : fragment.vendorDatabase.findVendor(macPrefix).name,
                  0, 1, Build.BRAND + " " + Build.MODEL));
            } else if (parts[0].equals(gatewayIp)) {
              // Uses the Wi-Fi BSSID as the router's MAC and looks up its vendor, falling back to
              // the fixed address and the "Router" label when the BSSID is missing.
              if (bssid != null && !bssid.isEmpty()) {
                fragment.devices.put(gatewayIp, new Device(gatewayIp, bssid.toUpperCase(),
                    fragment.vendorDatabase.findVendor(bssid.substring(0, 8).toUpperCase()).name,
                    2, 2, parts[1]));
              } else {
                fragment.devices.put(gatewayIp,
                    new Device(gatewayIp, "02:00:00:00:00:00", "Router", 2, 2, parts[1]));
              }
            } else {
              // Other hosts are keyed by the whole result string rather than the IP alone.
              fragment.devices.put(result, new Device(parts[0], "<UNKNOWN>", "UNKNOWN", 0, 0, parts[1]));
            }
          }
          fragment.deviceList.setVisibility(View.VISIBLE);
          fragment.progressView.setVisibility(View.GONE);
          fragment.progressText.setVisibility(View.GONE);
          // Closed only after all vendor lookups in the loop above are done.
          fragment.vendorDatabase.close();
          fragment.deviceItems.clear();
          // Replaces the list with a fresh snapshot of the device map, so its order follows the
          // map's iteration order.
          fragment.deviceItems = new ArrayList<>(fragment.devices.values());
          fragment.totalDevicesText.setVisibility(View.VISIBLE);
          fragment.totalDevicesText.setText(String.format(Locale.getDefault(),
              fragment.getResources().getString(R.string.total_devices) + " %d",
              fragment.deviceItems.size()));
          // The adapter is only built while the fragment has a context; otherwise the list keeps
          // its previous adapter.
          if (fragment.getContext() != null) {
            DeviceAdapter adapter = fragment.adapter =
                new DeviceAdapter(fragment.requireContext(), fragment.deviceItems);
            fragment.deviceList.setAdapter(adapter);
          }
        }
      } else {
        // On Q and below, entry building runs off the main thread in DeviceScanTask, which gets
        // the MAC, IP, prefix and DHCP data gathered above.
        new Thread(new DeviceScanTask(fragment, macAddress, ownIp, macPrefix, dhcpInfo)).start();
      }
    }
  }
}
