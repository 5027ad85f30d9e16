/*
 * Handles the speed screen's buttons. Go reads the server, swaps the button for the testing view
 * and starts a new SpeedTestTask. Refresh rebuilds the fragment, but only when
 * NetworkChangeReceiver last saw a connected network.
 */
package listener;

import android.view.View;

import com.lorrero.anyroutersetup.R;
import com.lorrero.anyroutersetup.ui.speed.SpeedFragment;

import speedtest.SpeedTestTask;

/**
 * The speed test's buttons: 1 is go, which starts the test; 0 is refresh, which builds the screen
 * again once a network is back.
 */
public class SpeedClickListener implements View.OnClickListener {

    public final SpeedFragment fragment;
    public final int action;

    public SpeedClickListener(SpeedFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 1) {
            // Read on every tap, so a changed speed_server preference applies to the next test;
            // the string resource is the default.
            fragment.serverAddress = fragment.prefs.getString("speed_server", fragment.getString(R.string.speed_server));
            fragment.goButton.setVisibility(View.GONE);
            fragment.testingView.setVisibility(View.VISIBLE);
            // A new thread every time, because a Thread object can be started only once.
            fragment.testTask = new SpeedTestTask(fragment);
            fragment.testTask.start();
        } else if (SpeedFragment.hasNetwork) {
            // Detaching and attaching the same fragment tears down and recreates its view. With no
            // network the tap does nothing.
            fragment.requireFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }
}
