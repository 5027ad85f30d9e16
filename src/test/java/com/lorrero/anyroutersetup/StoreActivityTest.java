package com.lorrero.anyroutersetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.lorrero.anyroutersetup.activities.BottomMainActivity;
import com.lorrero.anyroutersetup.activities.StoreActivity;
import com.lorrero.anyroutersetup.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import store.BillingStateListener;

/** The store through the billing stand-in, and the ads that "premium" turns off. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * ownedPurchases is static, so it is cleared after each test to keep a granted subscription
     * from reaching the next one.
     */
    @After
    public void forgetPurchases() {
        BillingClientImpl.ownedPurchases.clear();
    }

    private static StoreActivity openStore() {
        final StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    private static HomeFragment openHome() throws Exception {
        TestWifi.connect("192.168.1.20", "192.168.1.1", "255.255.255.0");
        final BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Subscribing without a purchase must leave the free state.
     */
    @Test
    public void subscribeEndsUnpaid() {
        final StoreActivity store = openStore();
        assertEquals(store.getString(R.string.free_subs), store.subscriptionText.getText().toString());
        // performClick returns true only when a click listener is attached.
        assertTrue(store.subscribeButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so this passes only if "premium" was actually stored as false.
        assertFalse(store.pref.getBoolean("premium", true));
        assertEquals(store.getString(R.string.free_subs), store.subscriptionText.getText().toString());
    }

    @Test
    public void ownedSubscriptionIsAcknowledgedAndTurnsAdsOff() throws Exception {
        HomeFragment home = openHome();
        // Before any purchase, the home screen's ad container holds one ad view.
        assertEquals(1, ((ViewGroup) home.requireView().findViewById(R.id.adview)).getChildCount());

        // The subscription is granted before the store opens, so the store's purchase query
        // already finds it.
        BillingClientImpl.grantSubscription(BillingStateListener.SUBSCRIPTION);
        final StoreActivity store = openStore();
        // Premium is set some time after the store opens, so the loop waits up to 10 seconds.
        // Every 20 ms it runs pending main-looper work.
        for (long end = System.currentTimeMillis() + 10000; !store.pref.getBoolean("premium", false)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(store.pref.getBoolean("premium", false));
        assertEquals(store.getString(R.string.premium_subs), store.subscriptionText.getText().toString());
        // Handling the owned subscription must also acknowledge it.
        assertTrue(BillingClientImpl.ownedPurchases.get(0).isAcknowledged());

        // A new home screen built after premium is set shows no ad view and creates no
        // interstitial.
        home = openHome();
        assertEquals(0, ((ViewGroup) home.requireView().findViewById(R.id.adview)).getChildCount());
        assertNull(home.interstitialAd);
    }

    @Test
    public void emptyTokenIsInvalid() throws Exception {
        final StoreActivity store = openStore();
        // A purchase whose token field is empty must be rejected with a toast and must not set
        // premium.
        store.handlePurchase(new Purchase("{\"purchaseToken\":\"\"}"));
        assertEquals("Invalid purchase token.", ShadowToast.getTextOfLatestToast());
        assertFalse(store.pref.getBoolean("premium", false));
    }
}
