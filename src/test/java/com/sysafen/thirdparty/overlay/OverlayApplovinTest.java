/*
 * Tests the AppLovin banner adapter under Robolectric with a configured common AppLovin adapter.
 * The banner is found as the panel-type popup window, and its screen edge is read from the window
 * gravity. The tests cover showing and hiding with reload, a show before the ad is ready, and a
 * hide attempted with no foreground activity.
 */
package com.sysafen.thirdparty.overlay;

import static com.sysafen.thirdparty.Adapters.gravity;
import static com.sysafen.thirdparty.Adapters.idle;
import static com.sysafen.thirdparty.Adapters.initialize;
import static com.sysafen.thirdparty.Adapters.logged;
import static com.sysafen.thirdparty.Adapters.popup;
import static com.sysafen.thirdparty.Adapters.setOnline;
import static com.sysafen.thirdparty.Adapters.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import co.dorlerio.core.DataConsent;

import com.applovin.sdk.AppLovinSdk;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.thirdparty.common.CommonApplovin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayApplovinTest {

    private static final String ID = CommonApplovin.SDK_ID;

    private Activity activity;

    @Before
    public void setUp() {
        activity = startActivity();
        new CommonApplovin();
        initialize(CommonApplovin.getInstance());
    }

    @Test
    public void showsTheBannerAtTheEdgeThenHidesDestroysAndReloads() {
        OverlayApplovin banner = initialize(new OverlayApplovin());
        assertEquals(AppLovinSdk.VERSION, banner.getSdkVersion());
        // The banner reports the consent status set on the common adapter.
        CommonApplovin.getInstance().setDataConsentStatus(DataConsent.Status.OPTED_IN);
        assertEquals(DataConsent.Status.OPTED_IN, banner.getDataConsentStatus());
        idle();
        assertEquals(1, logged(ID, "onOverlayAdReady"));

        assertTrue(banner.showOverlay(Position.BOTTOM));
        idle();
        // BOTTOM maps to Gravity.BOTTOM on the popup window.
        assertEquals(Gravity.BOTTOM, gravity(popup()));
        assertEquals(1, logged(ID, "[Banner] adDisplayed"));
        // A second show while the banner is on screen is refused.
        assertFalse(banner.showOverlay(Position.TOP));

        banner.hideOverlay();
        // The popup is gone right after hide, before the looper runs; running it then delivers the
        // reload, the second ready event.
        assertNull(popup());
        assertEquals(1, logged(ID, "[Banner] adHidden"));
        idle();
        assertEquals(2, logged(ID, "onOverlayAdReady"));
        assertTrue(banner.showOverlay(Position.TOP));
        assertEquals(Gravity.TOP, gravity(popup()));
    }

    @Test
    public void showBeforeTheAdIsReadyStartsALoadAndReturnsFalse() {
        setOnline(activity, false);
        OverlayApplovin banner = initialize(new OverlayApplovin());
        idle();
        assertEquals(1, logged(ID, "onOverlayAdUnavailable"));

        setOnline(activity, true);
        // Showing before an ad is ready returns false and starts a load, which is ready after the
        // looper runs.
        assertFalse(banner.showOverlay(Position.BOTTOM));
        idle();
        assertEquals(1, logged(ID, "onOverlayAdReady"));
        assertTrue(banner.showOverlay(Position.BOTTOM));
    }

    @Test
    public void aHideWithNoForegroundActivityCanBeDoneLater() {
        OverlayApplovin banner = initialize(new OverlayApplovin());
        idle();
        assertTrue(banner.showOverlay(Position.BOTTOM));

        Enhance.setForegroundActivity(null);
        // The test checks only that a hide repeated with the activity back leaves no popup.
        banner.hideOverlay();
        Enhance.setForegroundActivity(activity);
        banner.hideOverlay();
        assertNull(popup());
    }
}
