package com.lorrero.anyroutersetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorrero.anyroutersetup.activities.BottomMainActivity;
import com.lorrero.anyroutersetup.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home: the Wi-Fi's addresses, the Sheet1 suggestions and the default-login lookup. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsAddressesAndLooksUpLogins() throws Exception {
        TestWifi.connect("192.168.0.23", "192.168.0.1", "255.255.255.0");
        final BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
        // Idling lets the posted fragment transaction finish so that the hosted HomeFragment
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        final HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        final View root = home.requireView();
        assertEquals("192.168.0.1", ((TextView) root.findViewById(R.id.router_ip)).getText().toString());
        assertEquals("192.168.0.23", ((TextView) root.findViewById(R.id.my_ip)).getText().toString());
        // The suggestion adapter must hold eight names, with "Asus" first.
        assertEquals(8, home.routerNameInput.getAdapter().getCount());
        assertEquals("Asus", home.routerNameInput.getAdapter().getItem(0));

        // The lowercase "netgear" still finds a login, so the lookup does not depend on letter
        // case.
        lookUp(home, "netgear");
        assertEquals("192.168.1.1", home.routerDefaultIpText.getText().toString());
        assertEquals("admin", home.usernameText.getText().toString());
        assertEquals("password", home.passwordText.getText().toString());
        assertEquals(View.VISIBLE, home.defaultLayout.getVisibility());
        // After a match, the defaults panel is shown and the animation is hidden.
        assertEquals(View.GONE, home.animationView.getVisibility());
        // No interstitial has loaded here, so it reports not ready.
        assertFalse(home.interstitialAd.isReady());

        lookUp(home, "Zyxel");
        assertEquals("1234", home.passwordText.getText().toString());

        // An unknown name only shows a toast and leaves the previous result in place, which is why
        // the password is still "1234".
        lookUp(home, "No Such Router");
        assertEquals("No default login known for this router", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", home.passwordText.getText().toString());
    }

    /**
     * Sets the text, then fires IME_ACTION_SEARCH as the keyboard's search key would, which
     * reaches the input's editor-action listener.
     */
    private static void lookUp(HomeFragment home, String name) {
        home.routerNameInput.setText(name);
        home.routerNameInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
