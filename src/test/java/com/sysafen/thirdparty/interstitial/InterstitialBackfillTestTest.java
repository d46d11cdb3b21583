/*
 * Tests the backfill interstitial adapter under Robolectric. Each test starts with a foreground
 * activity and a configured common adapter, drives loads by running the main looper, finds the
 * dialog through ShadowDialog, and checks results by counting logged hook names. They cover the
 * show, click and close cycle, refusals, identifier changes while showing, offline retry, and
 * loads begun before the common adapter or the activity was ready.
 */
package com.sysafen.thirdparty.interstitial;

import static com.sysafen.thirdparty.Adapters.idle;
import static com.sysafen.thirdparty.Adapters.initialize;
import static com.sysafen.thirdparty.Adapters.logged;
import static com.sysafen.thirdparty.Adapters.setOnline;
import static com.sysafen.thirdparty.Adapters.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import co.dorlerio.ads.backfill_test.R;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.thirdparty.common.CommonBackfillTest;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBackfillTestTest {

    /**
     * The interstitial adapter logs under the common adapter's SDK id.
     */
    private static final String ID = CommonBackfillTest.SDK_ID;

    private Activity activity;

    @Before
    public void setUp() {
        activity = startActivity();
        new CommonBackfillTest();
        initialize(CommonBackfillTest.getInstance());
    }

    @Test
    public void showsTheLoadedAdReportsClickAndCloseThenLoadsTheNext() {
        InterstitialBackfillTest interstitial = initialize(new InterstitialBackfillTest(), "enabled", "true");
        // The load result is posted to the main looper, so nothing is ready until it runs.
        idle();
        assertEquals(1, logged(ID, "onInterstitialReady"));

        assertTrue(interstitial.showInterstitialAd());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(1, logged(ID, "onInterstitialShowing"));

        ad.findViewById(R.id.enhBackfillTestMainContainer).performClick();
        assertEquals(1, logged(ID, "onInterstitialClicked"));

        ad.findViewById(R.id.enhBackfillTestCloseBtn).performClick();
        assertFalse(ad.isShowing());
        assertEquals(1, logged(ID, "onInterstitialCompleted"));
        // Closing starts the next load, whose result arrives once the looper runs again, making
        // two ready events.
        idle();
        assertEquals(2, logged(ID, "onInterstitialReady"));
    }

    @Test
    public void refusesToShowWhenNothingIsReadyOrTheAdTypeIsOff() {
        // With no value for "enabled", and before the looper ran, the load is not yet delivered,
        // so the show fails.
        InterstitialBackfillTest loading = initialize(new InterstitialBackfillTest());
        assertFalse(loading.showInterstitialAd());
        assertEquals(1, logged(ID, "onInterstitialFailedToShow"));
        // With no configured value the manifest's flag turned it on.
        idle();
        assertTrue(loading.showInterstitialAd());

        // "TRUE" is not exactly "true", so this ad type is off and the refusal is logged.
        InterstitialBackfillTest off = initialize(new InterstitialBackfillTest(), "enabled", "TRUE");
        idle();
        assertFalse(off.showInterstitialAd());
        assertEquals(1, logged(ID, "interstitials not configured"));
    }

    @Test
    public void identifierChangeWhileShowingIsAppliedAfterClose() {
        InterstitialBackfillTest interstitial = initialize(new InterstitialBackfillTest(), "enabled", "true");
        idle();
        interstitial.showInterstitialAd();
        Dialog ad = ShadowDialog.getLatestDialog();

        // The change arrives while the ad is on screen; the test expects the old ad to stay up and
        // the invalidation to wait until close.
        interstitial.setSdkConfiguration(Collections.singletonMap("enabled", "false"));
        interstitial.invalidate(Sdk.InvalidateReason.CHANGED_IDENTIFIERS);
        assertTrue(ad.isShowing());
        assertEquals(0, logged(ID, "[Interstitial] Invalidate ad instance"));

        ad.findViewById(R.id.enhBackfillTestCloseBtn).performClick();
        // Once the ad is closed, the deferred invalidation runs and reloads with the new
        // configuration; "enabled" is now "false", so no second ready event comes and show fails.
        assertEquals(1, logged(ID, "[Interstitial] Invalidate ad instance"));
        idle();
        assertEquals(1, logged(ID, "onInterstitialReady"));
        assertFalse(interstitial.showInterstitialAd());
    }

    @Test
    public void failedOfflineLoadIsRetriedWhenTheNetworkIsBack() {
        // No active network makes the load fail, logged as unavailable.
        setOnline(activity, false);
        InterstitialBackfillTest interstitial = initialize(new InterstitialBackfillTest(), "enabled", "true");
        idle();
        assertEquals(1, logged(ID, "onInterstitialUnavailable"));
        assertFalse(interstitial.showInterstitialAd());

        setOnline(activity, true);
        // The retry is started by networkIsConnected after the network is back.
        interstitial.networkIsConnected();
        idle();
        assertTrue(interstitial.showInterstitialAd());
    }

    @Test
    public void aFetchBeforeTheCommonAdapterWasConfiguredDoesNotBlockLaterLoads() throws Exception {
        // As in a new process, where the common adapter is initialized after the interstitial.
        Field instance = CommonBackfillTest.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommonBackfillTest common = new CommonBackfillTest();
        InterstitialBackfillTest interstitial = initialize(new InterstitialBackfillTest(), "enabled", "true");
        initialize(common);
        interstitial.networkIsConnected();

        // Toggling "enabled" off and back on through invalidate must still end with an ad that can
        // be shown.
        interstitial.setSdkConfiguration(Collections.singletonMap("enabled", "false"));
        interstitial.invalidate(Sdk.InvalidateReason.CHANGED_IDENTIFIERS);
        interstitial.setSdkConfiguration(Collections.singletonMap("enabled", "true"));
        interstitial.invalidate(Sdk.InvalidateReason.CHANGED_IDENTIFIERS);
        idle();
        assertTrue(interstitial.showInterstitialAd());
    }

    @Test
    public void aShowWithNoForegroundActivityFailsAndLaterLoadsGoOn() {
        InterstitialBackfillTest interstitial = initialize(new InterstitialBackfillTest(), "enabled", "true");
        idle();
        // With no foreground activity the show fails and logs failedToShow; once the activity is
        // back, networkIsConnected brings the next load.
        Enhance.setForegroundActivity(null);
        assertFalse(interstitial.showInterstitialAd());
        assertEquals(1, logged(ID, "onInterstitialFailedToShow"));

        Enhance.setForegroundActivity(activity);
        interstitial.networkIsConnected();
        idle();
        assertTrue(interstitial.showInterstitialAd());
    }
}
