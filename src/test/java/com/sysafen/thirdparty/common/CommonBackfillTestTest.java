/*
 * Checks that the common backfill adapter becomes configured, that the ad type adapters report the
 * consent status set on it, and which configuration values turn ad types on.
 */
package com.sysafen.thirdparty.common;

import static com.sysafen.thirdparty.Adapters.initialize;
import static com.sysafen.thirdparty.Adapters.logged;
import static com.sysafen.thirdparty.Adapters.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.dorlerio.core.DataConsent;

import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.thirdparty.interstitial.InterstitialBackfillTest;
import com.sysafen.thirdparty.overlay.OverlayBackfillTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonBackfillTestTest {

    @Test
    public void isConfiguredOnceInitializedAndSharesItsConsentStatus() {
        startActivity();
        // Building one first makes sure getInstance has an instance to return.
        new CommonBackfillTest();
        CommonBackfillTest common = initialize(CommonBackfillTest.getInstance());
        assertTrue(common.isConfigured());

        common.setDataConsentStatus(DataConsent.Status.OPTED_OUT);
        // Fresh ad type adapters report the status set on the common one, so they read it from
        // there.
        assertEquals(DataConsent.Status.OPTED_OUT, new InterstitialBackfillTest().getDataConsentStatus());
        assertEquals(DataConsent.Status.OPTED_OUT, new OverlayBackfillTest().getDataConsentStatus());
        common.setDataConsentStatus(DataConsent.Status.OPTED_IN);
        assertEquals(DataConsent.Status.OPTED_IN, new InterstitialBackfillTest().getDataConsentStatus());
    }

    @Test
    public void adTypesAreOnOnlyForExactTrueElseFromTheManifestAndReReadOnInvalidate() {
        startActivity();
        // None of "TRUE", "yes" or "false" is exactly "true", so all ad types are off: the adapter
        // still counts as configured, but it logs "not configured" instead of "initialize SDK".
        CommonBackfillTest common = initialize(new CommonBackfillTest(),
                "interstitialEnabled", "TRUE", "rewardedEnabled", "yes", "bannerEnabled", "false");
        assertTrue(common.isConfigured());
        assertEquals(1, logged(CommonBackfillTest.SDK_ID, "not configured"));
        assertEquals(0, logged(CommonBackfillTest.SDK_ID, "initialize SDK"));

        // No value: the manifest's flags (interstitial and banner true) decide.
        initialize(new CommonBackfillTest());
        assertEquals(1, logged(CommonBackfillTest.SDK_ID, "initialize SDK"));

        common.invalidate(Sdk.InvalidateReason.CHANGED_IDENTIFIERS);
        // The counts cover every adapter logging under the shared tag in this test.
        assertEquals(3, logged(CommonBackfillTest.SDK_ID, "[Common] Refresh identifiers"));
        assertEquals(1, logged(CommonBackfillTest.SDK_ID, "[Common] Invalidate ad instance"));
    }
}
