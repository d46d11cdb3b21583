/*
 * Shows a banner from the backfill test ad library in a popup overlay and keeps its ad instance in
 * step with a configurable enabled flag. refreshIdentifiers reads that flag from the SDK
 * configuration or, failing that, from metadata, and initializeSdkImpl creates the instance and
 * starts a load when it is on and the common adapter is configured. fetchAd gates loads with
 * m_isReady, m_isStateKnown (false while a load is in flight) and m_isShowing, and the listener's
 * callbacks settle that state and notify the base class. showOverlay posts a popup on the UI
 * thread; hideOverlay destroys the view and fetches again. Identifier changes rebuild the
 * instance, deferred until hide while a banner is on screen.
 */
package com.sysafen.thirdparty.overlay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import co.dorlerio.ads.backfill_test.BannerAd;
import co.dorlerio.ads.backfill_test.BannerAdListener;
import co.dorlerio.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.thirdparty.common.CommonBackfillTest;

public class OverlayBackfillTest extends OverlayAdSdk
{
    private boolean m_isConfigured;
    /**
     * True means no load is pending; fetchAd clears it as a load starts, and the load callbacks,
     * destroyAdInstance or a failed start set it back.
     */
    private boolean m_isStateKnown = true;
    /**
     * Set on load, cleared on load failure, on destroy and as a banner goes on screen.
     */
    private boolean m_isReady;
    /**
     * Set before a show is posted and cleared by hideOverlay; while true it blocks loads,
     * destruction and invalidation.
     */
    private boolean m_isShowing;

    private PopupWindow m_bannerWindow;
    private BannerAd bannerAd;

    private String sdkKey;
    /**
     * Written only by refreshIdentifiers; while false, create and fetch refuse and load callbacks
     * are ignored.
     */
    private boolean adTypeEnabled;

    /**
     * Set when an identifier change arrives during display; hideOverlay applies it.
     */
    private boolean postponedInvalidation;

    @Override
    public boolean requiresWaterfallSdkConfigToInit()
    {
        return true;
    }

    @Override
    public void networkIsConnected()
    {
        // Retry loading once the connection is back if no ad is loaded or pending
        if (adTypeEnabled && m_isConfigured && m_isStateKnown && !m_isReady && !m_isShowing)
        {
            logDebug("[Banner] networkIsConnected: load interstitial ad");
            fetchAd();
        }
    }

    @Override
    protected void initializeSdkImpl()
    {
        // Read before anything is built so the check below sees the configured value; the change
        // flag it returns is not needed here.
        refreshIdentifiers();
        // Set even when the type is disabled, so a later identifier change can still enable it
        // through onInvalidate.
        m_isConfigured = true;

        boolean isCommonAdapterConfigured = CommonBackfillTest.getInstance() != null && CommonBackfillTest.getInstance().isConfigured();

        if (adTypeEnabled && isCommonAdapterConfigured)
        {
            try
            {
                createAdInstance();
                fetchAd();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Error e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            logDebug("banner not configured");
        }
    }

    private void createAdInstance()
    {
        logDebug("[Banner] Create ad instance");

        // Returns without building, leaving bannerAd as it was.
        if (!adTypeEnabled)
        {
            logDebug("[Banner] Can't create ad instance - ad type disabled.");
            return;
        }

        try
        {
            Activity adActivity = Enhance.getForegroundActivity();
            // The instance is bound to whichever activity is in the foreground when it is created.
            bannerAd = new BannerAd(adActivity);

            BannerAdListener adListener = new BannerAdListener()
            {
                @Override
                public void onAdLoading()
                {
                    logDebug("[Banner] onAdLoading");
                }

                @Override
                public void onAdLoaded()
                {
                    // While the type is disabled, outcomes are dropped: m_isStateKnown stays false
                    // and fetchAd keeps refusing until destroyAdInstance resets it.
                    if (adTypeEnabled)
                    {
                        logDebug("[Banner] onAdLoaded");
                        m_isReady = true;
                        // Marks the load as finished so later fetches pass the in-flight check.
                        m_isStateKnown = true;

                        onOverlayAdReady();
                    }
                }

                @Override
                public void onAdClicked()
                {
                    logDebug("[Banner] onAdClicked");
                    onOverlayAdClicked();
                }

                @Override
                public void onAdImpression()
                {
                    logDebug("[Banner] onAdImpression");
                }

                @Override
                public void onAdFailedToLoad()
                {
                    if (adTypeEnabled)
                    {
                        logDebug("[Banner] onAdFailedToLoad");
                        m_isReady = false;
                        m_isStateKnown = true;

                        onOverlayAdUnavailable();
                    }
                }

                @Override
                public void onAdError(int errorCode)
                {
                }
            };
            bannerAd.setAdListener(adListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void destroyAdInstance()
    {
        // An instance that is on screen is never destroyed here; a null instance leaves nothing to
        // do.
        if (m_isShowing || bannerAd == null)
            return;

        logDebug("[Banner] Destroy ad instance");

        try
        {
            bannerAd.setAdListener(null);
            bannerAd.destroy();
            bannerAd = null;

            // Unavailability is reported only when a loaded ad is thrown away, and resetting
            // m_isStateKnown drops any pending load so a new fetch can start.
            if ( m_isReady )
                onOverlayAdUnavailable();
            m_isReady = false;
            m_isStateKnown = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean refreshIdentifiers()
    {
        logDebug("[Banner] Refresh identifiers");

        // The configuration value wins when present, and only the exact string "true" enables;
        // "TRUE" or "1" disables. Metadata is read only when the configuration has no value.
        String sdkConfigEnabledValue =  getSdkConfiguration("enabled");

        boolean newAdTypeEnabled;

        if (sdkConfigEnabledValue != null)
            newAdTypeEnabled = sdkConfigEnabledValue.equals("true");
        else
            newAdTypeEnabled = OverlayAdSdk.getBooleanMetadata("co.dorlerio.backfill_test.banner.enabled");

        // True only on a change: enabled going from false to true gives true, an unchanged value
        // gives false.
        boolean invalidationRequired = (adTypeEnabled != newAdTypeEnabled);
        adTypeEnabled = newAdTypeEnabled;

        return invalidationRequired;
    }

    @Override
    protected void onInvalidate(Sdk.InvalidateReason reason)
    {
        logDebug("[Banner] onInvalidate");

        // Before initialization there is nothing to rebuild, and adTypeEnabled is left for
        // initializeSdkImpl to read.
        if (!m_isConfigured)
        {
            logDebug("[Banner] can't invalidate, because adapter is not configured yet.");
            return;
        }

        boolean invalidationRequired = false;

        // Only identifier changes are acted on; any other reason leaves invalidationRequired
        // false.
        if (reason == Sdk.InvalidateReason.CHANGED_IDENTIFIERS)
            invalidationRequired = refreshIdentifiers();

        if (invalidationRequired)
        {
            if (m_isShowing)
            {
                logDebug("[Banner] Postpone ad instance invalidation");
                postponedInvalidation = true;
            }
            else
            {
                // Becoming disabled goes the same way: destroy drops the instance, create skips,
                // and fetchAd stops at its disabled check.
                invalidateAdInstance();
                fetchAd();
            }
        }
        else
        {
            logDebug("[Banner] Invalidation not required");
        }
    }

    private void invalidateAdInstance()
    {
        // Same on-screen guard as destroyAdInstance, so the pair is never half run here.
        if (m_isShowing)
            return;

        logDebug("[Banner] Invalidate ad instance");
        destroyAdInstance();
        createAdInstance();
    }

    private void fetchAd()
    {
        logDebug("[Banner] Fetch ad");

        // Each guard returns without changing state; for example, a second call while a load is
        // pending is stopped by the m_isStateKnown check.
        if (!m_isConfigured)
        {
            logDebug("[Banner] Can't load ad. Reason: Adapter is not configured yet.");
            return;
        }

        if (!adTypeEnabled)
        {
            logDebug("[Banner] Can't load ad. Reason: Adapter is disabled.");
            return;
        }

        if (m_isReady)
        {
            logDebug("[Banner] Can't load ad. Reason: Ad is already loaded.");
            return;
        }

        if (!m_isStateKnown)
        {
            logDebug("[Banner] Can't load ad. Reason: Ad was aready requested to load and not finish yet.");
            return;
        }

        if ( m_isShowing )
        {
            logDebug("Ad is showing. Ignore ad load call.");
            return;
        }

        // Set before the load starts so concurrent callers see it as in flight; the catch clears it
        // again when the load could not start.
        m_isStateKnown = false;
        // Loading is reported once for each load that gets past the guards.
        onOverlayAdLoading();

        try
        {
            // After hideOverlay destroys the view, a new instance is created here; if the type was
            // disabled, creation is skipped, bannerAd stays null, the call below throws, and the
            // catch logs it and lets a later fetch try again.
            if (bannerAd == null)
                createAdInstance();

            bannerAd.loadAd();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            m_isStateKnown = true;
        }
        catch (Error e)
        {
            e.printStackTrace();
            m_isStateKnown = true;
        }
    }

    /**
     * Wraps the ad view directly in a popup at full width and content height and copies the
     * activity's system UI flags onto it; on failure the error is printed and m_bannerWindow stays
     * null.
     */
    private void createPopupWindow(final Activity activity)
    {
        try
        {
            m_bannerWindow = new PopupWindow(bannerAd, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            m_bannerWindow.getContentView().setSystemUiVisibility(flags);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showOverlay(Position position)
    {
        return showOverlay(position, null);
    }

    @Override
    public boolean showOverlay(final Position position, String placementName)
    {
        // Returns without starting a load when the type is disabled, the adapter is unconfigured
        // or no instance exists.
        if (!adTypeEnabled || !m_isConfigured || bannerAd == null)
            return false;

        final Activity activity = Enhance.getForegroundActivity();

        // A not-ready call starts a load, if fetchAd's guards allow one, and reports false.
        if (!m_isReady)
        {
            logDebug("banner not ready");
            fetchAd();
            return false;
        }

        // Requires an activity to attach to, no window already built and no show already posted.
        if (activity != null && m_bannerWindow == null && !m_isShowing)
        {
            m_isShowing = true;
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Checked again on the UI thread because the window may have been set
                        // between the post and the run.
                        if (m_bannerWindow == null)
                        {
                            logDebug("show banner at position: " + position);
                            createPopupWindow(activity);
                            // The ad is consumed as it goes on screen, so the next show needs a
                            // fresh load.
                            m_isReady = false;
                            View rv = activity.getWindow().getDecorView().getRootView();
                            // Any position other than TOP, including null, puts the banner at the
                            // bottom.
                            if (position == Position.TOP)
                                m_bannerWindow.showAtLocation(rv, Gravity.TOP, 0, 0);
                            else
                                m_bannerWindow.showAtLocation(rv, Gravity.BOTTOM, 0, 0);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    catch (Error e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // True means the show was posted, not that the popup appeared.
            return true;
        }

        return false;
    }

    @Override
    public boolean showOverlay(float x, float y, float width, float height)
    {
        return showOverlay( x, y, width, height, null);
    }

    @Override
    public boolean showOverlay(float x, float y, float width, float height, String placementName)
    {
        // Positioning by coordinates is not supported, so this always reports false.
        return false;
    }

    @Override
    public void refreshOverlay()
    {
    }

    @Override
    public void hideOverlay()
    {
        if (!m_isConfigured || !m_isShowing || m_bannerWindow == null || bannerAd == null)
            return;

        // Cleared before posting, so inside the runnable fetchAd and invalidateAdInstance are no
        // longer blocked by the on-screen guard.
        m_isShowing = false;

        final Activity activity = Enhance.getForegroundActivity();
        try
        {
            activity.runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            if (m_bannerWindow != null)
                            {
                                logDebug("hide banner");
                                try
                                {
                                    ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                                }
                                catch (Exception e)
                                {
                                }
                                m_bannerWindow.dismiss();
                                m_bannerWindow = null;

                                // The view is destroyed directly rather than through
                                // destroyAdInstance; m_isReady was already cleared at show time.
                                bannerAd.destroy();
                                bannerAd = null;

                                // With bannerAd already null, destroyAdInstance does nothing and
                                // createAdInstance builds a new instance if the type is still
                                // enabled.
                                if (postponedInvalidation)
                                {
                                    postponedInvalidation = false;
                                    invalidateAdInstance();
                                }

                                // When no invalidation was pending, bannerAd is still null and
                                // fetchAd creates the instance itself.
                                fetchAd();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        catch (Error e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The banner is still on screen, so a later hide must be able to try again.
            m_isShowing = true;
        }
        catch (Error e)
        {
            e.printStackTrace();
            m_isShowing = true;
        }
    }

    @Override
    public void activityOnResume(Activity activity)
    {
        super.activityOnResume(activity);
    }

    @Override
    public void activityOnPause(Activity activity)
    {
        super.activityOnPause(activity);
    }

    @Override
    public boolean requiresDataConsent()
    {
        return true;
    }

    @Override
    public DataConsent.Status getDataConsentStatus()
    {
        // Consent is read from the common backfill test adapter, which has to exist when this is
        // called.
        return CommonBackfillTest.getInstance().getDataConsentStatus();
    }

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus)
    {
    }

    @Override
    public boolean autoConfirmDataConsentOptIn()
    {
        return true;
    }

    @Override
    public DataConsent.Type getRecommendedDataConsentType()
    {
        return DataConsent.Type.API;
    }

    @Override
    public String getSdkName()
    {
        return CommonBackfillTest.SDK_NAME;
    }

    @Override
    public String getSdkVersion()
    {
        return CommonBackfillTest.SDK_VERSION;
    }

    @Override
    public String getSdkId()
    {
        return CommonBackfillTest.SDK_ID;
    }
}
