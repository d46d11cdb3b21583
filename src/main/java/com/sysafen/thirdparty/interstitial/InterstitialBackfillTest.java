/*
 * Adapts the backfill test InterstitialAd to the Enhance interstitial interface: it creates one ad
 * object bound to the foreground activity, loads it, and shows it on the UI thread. State flows
 * through three flags. m_isStateKnown is false while a load is pending, m_isReady is true while a
 * loaded ad waits, and m_isShowing is true from show until the close callback. Initialization
 * requires the shared CommonBackfillTest singleton to exist and be configured. Identifier changes
 * rebuild and reload the ad, deferred until the close callback if an ad is on screen, and every
 * close immediately fetches the next ad.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.dorlerio.ads.backfill_test.InterstitialAd;
import co.dorlerio.ads.backfill_test.InterstitialAdListener;
import co.dorlerio.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.thirdparty.common.CommonBackfillTest;

public class InterstitialBackfillTest extends InterstitialAdSdk {

    private boolean m_isConfigured;

    /**
     * Starts true, meaning no load is in flight, so the first fetchAd can proceed.
     */
    private boolean m_isStateKnown = true;
    private boolean m_isShowing;
    private boolean m_isReady;

    // configuration
    private boolean adTypeEnabled;

    /**
     * Set when identifiers change while an ad is showing; onAdClosed consumes it and rebuilds the
     * ad instance.
     */
    private boolean postponedInvalidation;

    private InterstitialAd interstitialAd;

    @Override
    protected void initializeSdkImpl() {

        // adTypeEnabled starts false, so this returns true only when the format becomes enabled;
        // the result is not needed here, since setup follows anyway.
        refreshIdentifiers();
        m_isConfigured = true;

        // The common adapter must exist and have run its own initialization; otherwise no ad
        // object is created or loaded here.
        if (adTypeEnabled && CommonBackfillTest.getInstance() != null && CommonBackfillTest.getInstance().isConfigured()) {
            try {
                createAdInstance();
                fetchAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
        } else {
            logDebug("interstitials not configured");
        }
    }

    private void createAdInstance() {
        logDebug("[Interstitial] Create ad instance");

        if (!adTypeEnabled) {
            logDebug("[Interstitial] Can't create ad instance - ad type disabled.");
            return;
        }

        try {
            Activity adForegroundActivity = Enhance.getForegroundActivity();
            // The ad is tied to whichever activity is in the foreground at creation time; a
            // rebuild after invalidation picks up the current one.
            interstitialAd = new InterstitialAd(adForegroundActivity);

            InterstitialAdListener adListener = new InterstitialAdListener() {
                @Override
                public void onAdLoading() {
                    logDebug("onAdLoading");
                    onInterstitialLoading();
                }

                @Override
                public void onAdLoaded() {
                    // Load results are ignored once the format is disabled, so a late callback
                    // cannot mark a disabled adapter ready.
                    if (adTypeEnabled) {
                        logDebug("interstitial: onAdLoaded");
                        m_isReady = true;
                        m_isStateKnown = true;
                        onInterstitialReady();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    if (adTypeEnabled) {
                        logDebug("interstitial: onAdFailedToLoad");
                        m_isReady = false;
                        // Clearing ready and marking the state known lets the next fetchAd or
                        // networkIsConnected call retry the load.
                        m_isStateKnown = true;
                        onInterstitialUnavailable();
                    }
                }

                @Override
                public void onAdError(int error) {
                }

                @Override
                public void onAdOpened() {
                    logDebug("onAdOpened");
                    onInterstitialShowing();
                }

                @Override
                public void onAdClicked() {
                    logDebug("onAdClicked");
                    onInterstitialClicked();
                }

                @Override
                public void onAdClosed() {
                    logDebug("onAdClosed");
                    // Showing is cleared before the postponed rebuild, because
                    // invalidateAdInstance and destroyAdInstance both return early while an ad is
                    // showing.
                    m_isShowing = false;
                    onInterstitialCompleted();

                    if (postponedInvalidation) {
                        postponedInvalidation = false;
                        invalidateAdInstance();
                    }

                    // Requests the next ad; if the rebuild left the format disabled, fetchAd only
                    // logs.
                    fetchAd();
                }
            };

            interstitialAd.setAdListener(adListener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void destroyAdInstance() {

        // Does nothing while an ad is showing or when no ad object exists.
        if (m_isShowing || interstitialAd == null) {
            return;
        }

        logDebug("[Interstitial] Destroy ad instance");

        try {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;

            /**
             * We need to notify publisher if this destruction cause unavailability of the ads for current adapter.
             */
            if (m_isReady) {
                onInterstitialUnavailable();
            }
            // Resetting to not ready with the state known lets the next fetchAd load the new
            // instance, even if a load was still pending on the old one.
            m_isReady = false;
            m_isStateKnown = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean requiresWaterfallSdkConfigToInit() {
        return true;
    }

    private boolean refreshIdentifiers() {
        logDebug("[Interstitial] Refresh identifiers");

        boolean invalidate = false;

        /**
         * The SDK configuration from getSdkConfiguration() takes precedence;
         * the metadata value is used when no configuration is set.
         */
        String prefsAdTypeEnabled = getSdkConfiguration("enabled");
        boolean newAdTypeEnabled;
        if (prefsAdTypeEnabled != null) {
            newAdTypeEnabled = prefsAdTypeEnabled.equals("true");
        } else {
            newAdTypeEnabled = InterstitialAdSdk.getBooleanMetadata("co.dorlerio.backfill_test.interstitial.enabled");
        }
        // Returns true only when the effective flag changes, for example a config "true" replacing
        // metadata false; an unchanged value skips the rebuild.
        if (adTypeEnabled != newAdTypeEnabled) {
            adTypeEnabled = newAdTypeEnabled;
            invalidate = true;
        }
        return invalidate;
    }

    @Override
    protected void onInvalidate(Sdk.InvalidateReason reason) {
        logDebug("[Interstitial] onInvalidate");
        if (!m_isConfigured) {
            logDebug("[Interstitial] can't invalidate, because adapter is not configured yet.");
            return;
        }

        boolean invalidate = false;
        if (reason == Sdk.InvalidateReason.CHANGED_IDENTIFIERS) {
            invalidate = refreshIdentifiers();
        }
        if (invalidate) {
            // An ad on screen cannot be destroyed, so the rebuild waits for onAdClosed.
            if (m_isShowing) {
                logDebug("[Interstitial] Postpone ad instance invalidation");
                postponedInvalidation = true;
            } else {
                invalidateAdInstance();
                fetchAd();
            }
        } else {
            logDebug("[Interstitial] Invalidation not required");
        }
    }

    private void invalidateAdInstance() {
        if (m_isShowing) {
            return;
        }
        logDebug("[Interstitial] Invalidate ad instance");
        destroyAdInstance();
        // When the type was just disabled, destroy runs but createAdInstance returns early,
        // leaving interstitialAd null.
        createAdInstance();
    }


    /**
     * The checks run in order and the first that fails only logs. For example, a second call while
     * a load is pending stops at the m_isStateKnown check.
     */
    private void fetchAd() {
        try {
            logDebug("[Interstitial] Fetch ad");
            if (!m_isConfigured) {
                logDebug("[Interstitial] Can't load ad. Reason: Adapter is not configured yet.");
            } else if (!adTypeEnabled) {
                logDebug("[Interstitial] Can't load ad. Reason: Adapter is disabled.");
            } else if (m_isReady) {
                logDebug("[Interstitial] Can't load ad. Reason: Ad is already loaded.");
            } else if (!m_isStateKnown) {
                logDebug("[Interstitial] Can't load ad. Reason: Ad was aready requested to load and not finish yet.");
            } else if (m_isShowing) {
                logDebug("Ad is showing. Ignore ad load call.");
            } else {
                // Cleared before loadAd, so a second call made before the load callback returns is
                // rejected. The catch sets it again when the load could not start.
                m_isStateKnown = false;
                onInterstitialLoading();
                interstitialAd.loadAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            m_isStateKnown = true;
        }
    }

    @Override
    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    @Override
    public boolean showInterstitialAd(String placement) {
        // Ready is cleared and unavailability reported before the show is posted, so the same
        // loaded ad cannot be shown twice. A true result means the show was queued on the UI
        // thread, not that it has appeared.
        if (!adTypeEnabled) {
            return false;
        }
        if (m_isConfigured && m_isReady) {
            try {
                logDebug("show");
                m_isShowing = true;
                m_isReady = false;
                onInterstitialUnavailable();
                Activity activity = Enhance.getForegroundActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the foreground activity again when the runnable runs, and it
                        // may differ from the one used to post it.
                        interstitialAd.showAd(Enhance.getForegroundActivity());
                    }
                });
                return true;
            } catch (Exception ex) {
                // A failure while posting reverts the showing flag, but ready stays false, so the
                // ad must be loaded again before another show.
                ex.printStackTrace();
                m_isShowing = false;
                onInterstitialFailedToShow();
            } catch (Error er) {
                er.printStackTrace();
                m_isShowing = false;
                onInterstitialFailedToShow();
            }
        } else {
            logDebug("not configured");
            // Reported as a failed show whenever the adapter is unconfigured or no ad is ready.
            onInterstitialFailedToShow();
        }
        return false;
    }

    @Override
    public void forceHide() {
    }

    @Override
    public boolean requiresDataConsent() {
        return true;
    }

    @Override
    public DataConsent.Status getDataConsentStatus() {
        // Consent status comes from the shared common adapter rather than from this one.
        return CommonBackfillTest.getInstance().getDataConsentStatus();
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
    public void networkIsConnected() {
        // Retries only when idle: enabled, configured, with no load pending, nothing loaded and
        // nothing showing.
        if (adTypeEnabled && m_isConfigured && m_isStateKnown && !m_isReady && !m_isShowing) {
            logDebug("[Interstitial] networkIsConnected: load interstitial ad");
            fetchAd();
        }
    }

    @Override
    public String getSdkName() {
        return CommonBackfillTest.SDK_NAME;
    }

    @Override
    public String getSdkVersion() {
        return CommonBackfillTest.SDK_VERSION;
    }

    @Override
    public String getSdkId() {
        return CommonBackfillTest.SDK_ID;
    }
}
