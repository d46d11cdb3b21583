/*
 * Tests the backfill banner adapter under Robolectric with a configured common backfill adapter.
 * The banner is found as the panel-type popup window, and its edge is read from the window
 * gravity. The tests cover showing, click and impression, hide with reload, refusals, an
 * identifier change while showing, offline retry, and a load or hide with no foreground activity.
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
import android.view.View;

import co.dorlerio.ads.backfill_test.R;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.thirdparty.common.CommonBackfillTest;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayBackfillTestTest {

    private static final String ID = CommonBackfillTest.SDK_ID;

    private Activity activity;

    @Before
    public void setUp() {
        activity = startActivity();
        new CommonBackfillTest();
        initialize(CommonBackfillTest.getInstance());
    }

    @Test
    public void showsTheBannerAtTheEdgeThenHidesDestroysAndReloads() {
        OverlayBackfillTest banner = initialize(new OverlayBackfillTest(), "enabled", "true");
        idle();
        assertEquals(1, logged(ID, "onOverlayAdReady"));

        assertTrue(banner.showOverlay(Position.TOP));
        idle();
        View popup = popup();
        assertEquals(Gravity.TOP, gravity(popup));
        // The impression comes from the banner view being attached to the popup window.
        assertEquals(1, logged(ID, "[Banner] onAdImpression"));
        // A tap on the banner's main container is reported as an overlay click.
        popup.findViewById(R.id.enhBackfillTestMainContainer).performClick();
        assertEquals(1, logged(ID, "onOverlayAdClicked"));

        banner.hideOverlay();
        // Hide removes the popup at once; the reload it starts is ready after the looper runs.
        assertNull(popup());
        idle();
        assertEquals(2, logged(ID, "onOverlayAdReady"));

        assertTrue(banner.showOverlay(Position.BOTTOM));
        // The popup is already in place without running the looper.
        assertEquals(Gravity.BOTTOM, gravity(popup()));
    }

    @Test
    public void refusesASecondShowThePositionedFormAndAnAdTypeThatIsOff() {
        OverlayBackfillTest banner = initialize(new OverlayBackfillTest(), "enabled", "true");
        idle();
        // The rectangle form is refused even with an ad ready, and the ready ad is then shown at
        // the bottom.
        assertFalse(banner.showOverlay(0, 0, 320, 50));
        assertTrue(banner.showOverlay(Position.BOTTOM));
        // A second show while one is on screen fails and leaves the banner at its edge.
        assertFalse(banner.showOverlay(Position.TOP));
        assertEquals(Gravity.BOTTOM, gravity(popup()));

        // "TRUE" is not exactly "true", so the banner type is off and the refusal is logged.
        OverlayBackfillTest off = initialize(new OverlayBackfillTest(), "enabled", "TRUE");
        idle();
        assertFalse(off.showOverlay(Position.TOP));
        assertEquals(1, logged(ID, "banner not configured"));
    }

    @Test
    public void identifierChangeWhileShowingIsAppliedAfterHide() {
        OverlayBackfillTest banner = initialize(new OverlayBackfillTest(), "enabled", "true");
        idle();
        banner.showOverlay(Position.TOP);

        // An identifier change while showing keeps the banner at its edge. The invalidation waits
        // for hide, then reloads with "enabled" false, so no second ready event comes.
        banner.setSdkConfiguration(Collections.singletonMap("enabled", "false"));
        banner.invalidate(Sdk.InvalidateReason.CHANGED_IDENTIFIERS);
        assertEquals(Gravity.TOP, gravity(popup()));
        assertEquals(0, logged(ID, "[Banner] Invalidate ad instance"));

        banner.hideOverlay();
        assertEquals(1, logged(ID, "[Banner] Invalidate ad instance"));
        idle();
        assertEquals(1, logged(ID, "onOverlayAdReady"));
        assertFalse(banner.showOverlay(Position.TOP));
    }

    @Test
    public void failedOfflineLoadIsRetriedWhenTheNetworkIsBack() {
        // Offline, the load fails as unavailable; networkIsConnected after coming back online
        // starts the load that lets the show succeed.
        setOnline(activity, false);
        OverlayBackfillTest banner = initialize(new OverlayBackfillTest(), "enabled", "true");
        idle();
        assertEquals(1, logged(ID, "onOverlayAdUnavailable"));

        setOnline(activity, true);
        banner.networkIsConnected();
        idle();
        assertTrue(banner.showOverlay(Position.TOP));
    }

    @Test
    public void aLoadOrHideWithNoForegroundActivityCanBeDoneLater() {
        // A load begun with no foreground activity does not block the next one, started by
        // networkIsConnected once the activity is back.
        Enhance.setForegroundActivity(null);
        OverlayBackfillTest banner = initialize(new OverlayBackfillTest(), "enabled", "true");
        Enhance.setForegroundActivity(activity);
        banner.networkIsConnected();
        idle();
        assertTrue(banner.showOverlay(Position.TOP));

        // Only the repeated hide, with the activity back, is checked to leave no popup.
        Enhance.setForegroundActivity(null);
        banner.hideOverlay();
        Enhance.setForegroundActivity(activity);
        banner.hideOverlay();
        assertNull(popup());
    }
}
