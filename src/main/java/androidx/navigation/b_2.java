/*
 * Starts a device scan when the scan button of DevicesFragment is tapped. A receiver bound to the
 * main looper is given a listener for the fragment, and IPScanService is started with that
 * receiver in its intent.
 */
package androidx.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorrero.anyroutersetup.service.IPScanService;
import com.lorrero.anyroutersetup.ui.devices.DevicesFragment;

import app.devicescan.DeviceScanReceiver;
import app.devicescan.FragmentScanListener;

/**
 * The devices screen's click listener; action 1 is the scan.
 */
public class b_2 implements View.OnClickListener {

    public final DevicesFragment fragment;
    public final int action;

    public b_2(DevicesFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Only action 1 does anything; every other action returns at once.
        if (action != 1) {
            return;
        }
        final DeviceScanReceiver receiver = new DeviceScanReceiver(new Handler(Looper.getMainLooper()));
        receiver.listener = new FragmentScanListener(fragment);
        // Sends code 1 with an empty bundle through the receiver before the service starts.
        receiver.send(1, new Bundle());
        final Intent intent = new Intent(fragment.requireContext(), IPScanService.class);
        // The receiver is passed to the service as the "receiver" extra, so the service can report
        // back through the same listener.
        intent.putExtra("receiver", receiver);
        fragment.requireContext().startService(intent);
    }
}
