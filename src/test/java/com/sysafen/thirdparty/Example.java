/*
 * Drives the adapters as the mediation core would. It starts an activity and initializes both
 * common adapters before the ad type adapters. It then shows and closes an interstitial and shows
 * and hides two banners, printing each show result and, through the log stream, every event.
 */
package com.sysafen.thirdparty;

import static com.sysafen.thirdparty.Adapters.idle;
import static com.sysafen.thirdparty.Adapters.initialize;

import co.dorlerio.ads.backfill_test.R;

import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.thirdparty.common.CommonApplovin;
import com.sysafen.thirdparty.common.CommonBackfillTest;
import com.sysafen.thirdparty.interstitial.InterstitialBackfillTest;
import com.sysafen.thirdparty.overlay.OverlayApplovin;
import com.sysafen.thirdparty.overlay.OverlayBackfillTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the part of the SDK's mediation core, which loads and drives the adapters, and
 * prints their events. Run it with `mvn test -Dtest=Example`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // Sends Robolectric's captured log lines to standard output, so the adapters' logged
        // events print.
        ShadowLog.stream = System.out;
        Adapters.startActivity();

        initialize(new CommonBackfillTest());
        initialize(new CommonApplovin());
        // Only the exact value "true" turns the ad type on, as the adapter tests show.
        InterstitialBackfillTest interstitial = initialize(new InterstitialBackfillTest(), "enabled", "true");
        OverlayBackfillTest banner = initialize(new OverlayBackfillTest(), "enabled", "true");
        OverlayApplovin applovinBanner = initialize(new OverlayApplovin());
        // Runs the posted load results, so the ads are ready before they are shown.
        idle();

        System.out.println("showInterstitialAd: " + interstitial.showInterstitialAd());
        // Closing through the ad's own button, as a user would, completes the interstitial.
        ShadowDialog.getLatestDialog().findViewById(R.id.enhBackfillTestCloseBtn).performClick();
        idle();

        System.out.println("Backfill Test showOverlay(TOP): " + banner.showOverlay(Position.TOP));
        idle();
        banner.hideOverlay();
        idle();

        System.out.println("AppLovin showOverlay(BOTTOM): " + applovinBanner.showOverlay(Position.BOTTOM));
        idle();
        applovinBanner.hideOverlay();
        idle();
    }
}
