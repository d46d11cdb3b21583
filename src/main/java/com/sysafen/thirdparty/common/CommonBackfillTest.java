/*
 * Holds the shared setup for the backfill test network. On initialization it reads three
 * per-format enable flags, preferring the SDK configuration strings and falling back to manifest
 * metadata, then marks itself configured. The first constructed instance is kept as a static
 * singleton. The interstitial adapter queries it through getInstance() for isConfigured() and for
 * the consent status. Invalidation with changed identifiers rereads the flags and recreates the ad
 * instance, which here only looks up the foreground activity. Other invalidation reasons, or calls
 * made before initialization, do nothing.
 */
package com.sysafen.thirdparty.common;

import co.dorlerio.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.sysafen.enhance.sdks.implementation.core.Sdk;

public class CommonBackfillTest extends CommonSdk {

    public static final String SDK_ID = "backfill_test";
    public static final String SDK_NAME = "Backfill Test";
    public static final String SDK_VERSION = "1.0.0";

    /**
     * Set only by the first constructor call, so later instances leave it pointing at the first
     * one; it stays null until an instance is constructed, and getInstance() returns it as is.
     */
    private static CommonBackfillTest m_instance;

    private boolean m_configured;
    private boolean rewardedEnabled;
    private boolean interstitialEnabled;
    private boolean bannerEnabled;

    public static CommonBackfillTest getInstance() {
        return m_instance;
    }

    public CommonBackfillTest() {
        if (m_instance == null) {
            m_instance = this;
        }
    }

    @Override
    protected void initializeSdkImpl() {
        refreshIdentifiers();
        // Set before the flags are checked, so the adapter reports configured even when every
        // format is disabled, and so createAdInstance, which returns early while unconfigured, can
        // proceed.
        m_configured = true;

        // Setup goes further only when at least one format is enabled; with all three flags false
        // it just logs.
        if (interstitialEnabled || rewardedEnabled || bannerEnabled) {
            try {
                logDebug("initialize SDK");
                createAdInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }

        } else {
            logDebug("not configured");
        }
    }

    @Override
    public boolean requiresWaterfallSdkConfigToInit() {
        return true;
    }

    /**
     * Each flag is true only when its configuration string equals exactly "true", so "TRUE" or "1"
     * give false; a null string falls back to the boolean metadata under that format's key. Always
     * returns true, so onInvalidate recreates the instance on every identifier change even when no
     * flag changed.
     */
    private boolean refreshIdentifiers() {

        logDebug("[Common] Refresh identifiers");

        String prefsInterstitialEnabled = getSdkConfiguration("interstitialEnabled");
        String prefsRewardedEnabled = getSdkConfiguration("rewardedEnabled");
        String prefsBannerEnabled = getSdkConfiguration("bannerEnabled");

        if (prefsInterstitialEnabled != null) {
            interstitialEnabled = prefsInterstitialEnabled.equals("true");
        } else {
            interstitialEnabled = InterstitialAdSdk.getBooleanMetadata("co.dorlerio.backfill_test.interstitial.enabled");
        }

        if (prefsRewardedEnabled != null) {
            rewardedEnabled = prefsRewardedEnabled.equals("true");
        } else {
            rewardedEnabled = RewardedAdSdk.getBooleanMetadata("co.dorlerio.backfill_test.rewarded.enabled");
        }

        if (prefsBannerEnabled != null) {
            bannerEnabled = prefsBannerEnabled.equals("true");
        } else  {
            bannerEnabled = OverlayAdSdk.getBooleanMetadata("co.dorlerio.backfill_test.banner.enabled");
        }

        return true;
    }

    @Override
    protected void onInvalidate(Sdk.InvalidateReason reason) {
        logDebug("[Common] onInvalidate");
        // Invalidation before initializeSdkImpl is ignored, because the flags have not been read
        // yet.
        if (!m_configured) {
            logDebug("[Common] can't invalidate, because adapter is not configured yet.");
            return;
        }

        boolean invalidate = false;
        // Only an identifier change triggers a reread; any other reason leaves invalidate false.
        if (reason == Sdk.InvalidateReason.CHANGED_IDENTIFIERS) {
            invalidate = refreshIdentifiers();
        }

        if (invalidate) {
            invalidateAdInstance();
        } else {
            logDebug("[Common] Invalidation not required");
        }
    }

    private void invalidateAdInstance() {
        logDebug("[Common] Invalidate ad instance");
        createAdInstance();
    }

    private void createAdInstance() {
        if (!m_configured) {
            return;
        }

        // The returned activity is not stored, and any exception from the lookup is printed and
        // swallowed.
        try {

            /**
             * To get the current foreground Activity call Enhance.getForegroundActivity() method.
             */
            Enhance.getForegroundActivity();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Consent is required but auto-confirmed on opt-in, with the API consent type recommended.
     */
    @Override
    public boolean requiresDataConsent() {
        return true;
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
    }

    @Override
    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    @Override
    public boolean isConfigured() {
        return m_configured;
    }

    @Override
    public String getSdkName() {
        return SDK_NAME;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getSdkId() {
        return SDK_ID;
    }
}
