/*
 * Wraps a devices fragment so the scan receiver can reach it through the listener.
 */
package app.devicescan;

import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;

public class FragmentScanListener implements DeviceScanReceiver.ScanListener {
  public DevicesFragment fragment;

  public FragmentScanListener(DevicesFragment fragment) {
    this.fragment = fragment;
  }

}
