/*
 * Shows an AppLovin banner in a popup window pinned to the top or bottom of the foreground
 * activity, as one overlay ad adapter. Initialization runs only when the banner metadata flag is
 * on and the shared AppLovin adapter is configured; it then builds one ad view and requests an ad.
 * The view's load callbacks set m_isReady and report ready or unavailable to the base class.
 * showOverlay needs a ready ad and posts the popup to the UI thread, and hideOverlay dismisses and
 * destroys the view, then fetches a new one. Consent status, name and id come from CommonApplovin.
 */
package com.sysafen.thirdparty.overlay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import co.dorlerio.core.DataConsent;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.overlay.Position;
import com.sysafen.thirdparty.common.CommonApplovin;

public class OverlayApplovin extends OverlayAdSdk
{
    private boolean           m_initialized;
    /**
     * Set once initialization reaches the fetch; showOverlay and hideOverlay return early while it
     * is false.
     */
    private boolean           m_isConfigured;
    /**
     * Set by adReceived, cleared on load failure and whenever a banner goes on screen, so each
     * loaded ad is shown at most once.
     */
    private boolean           m_isReady;
    private boolean           m_isShowing;
    /**
     * Set on the calling thread before the show is posted and cleared before the hide is posted,
     * so repeated show or hide calls return early before the UI thread runs.
     */
    private boolean           m_isBannerShowing;

    /**
     * Non-null from the show runnable until the hide runnable dismisses it; showOverlay will not
     * build a second window while it is set.
     */
    private PopupWindow m_bannerWindow;
    /**
     * Created lazily by fetchAd and reused for reloads; hideOverlay destroys and nulls it, so the
     * next fetchAd builds a new view with new listeners.
     */
    private AppLovinAdView bannerAd;

    @Override
    protected void initializeSdkImpl()
    {
        // Unless this flag is true and the common adapter exists and is configured, m_isConfigured
        // stays false and every show and hide call does nothing.
        boolean bannerOn = OverlayAdSdk.getBooleanMetadata("enhance.applovin.banner.enabled");
        if (bannerOn && CommonApplovin.getInstance() != null && CommonApplovin.getInstance().isConfigured())
        {
            try
            {
                logDebug("configured");
                // Set before fetchAd, which catches its own failures; if the view was built but
                // its load failed, a later showOverlay finds it not ready and retries the load.
                m_isConfigured = true;
                fetchAd();
            }
            catch (Exception e)
            {
                logDebug("exception configuring Applovin: " + e.toString());
                e.printStackTrace();
            }
           catch (Error e)
            {
                logDebug("error configuring Applovin: " + e.toString());
                e.printStackTrace();
            }
        }
        else
            logDebug("banner not configured");
    }

    /**
     * Creates the banner view when none exists, then starts loading the next ad into it.
     */
    private void fetchAd()
    {
        try
        {
            // The view and its listeners are built once per instance; later calls while it exists
            // only request another ad into the same view.
            if (bannerAd == null)
            {
                // Loading is reported only when a new view is built, not when an ad is reloaded
                // into an existing one.
                onOverlayAdLoading();
                // The view is bound to whichever activity is in the foreground when it is created.
                bannerAd = new AppLovinAdView(AppLovinAdSize.BANNER, Enhance.getForegroundActivity());

                bannerAd.setAdLoadListener( new AppLovinAdLoadListener()
                {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd)
                    {
                        logDebug( "[Banner] adReceived" );
                        m_isReady = true;
                        onOverlayAdReady();
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode)
                    {
                        logDebug("[Banner] failedToReceiveAd [errorCode: " + errorCode + "]");
                        m_isReady = false;
                        onOverlayAdUnavailable();
                    }
                });

                bannerAd.setAdClickListener( new AppLovinAdClickListener()
                {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd)
                    {
                        logDebug("[Banner] adClicked");
                        onOverlayAdClicked();
                    }
                });

                bannerAd.setAdViewEventListener( new AppLovinAdViewEventListener()
                {
                    @Override
                    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView)
                    {
                        logDebug("[Banner] adOpenedFullscreen");
                    }

                    @Override
                    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView)
                    {
                        logDebug("[Banner] adClosedFullscreen");
                        // bannerAd is still set here, so fetchAd skips creation and loads the next
                        // ad into the same view.
                        fetchAd();
                    }

                    @Override
                    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView)
                    {
                        logDebug("[Banner] adLeftApplication");
                    }

                    @Override
                    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode)
                    {
                        logDebug("[Banner] adFailedToDisplay [errorCode: " + appLovinAdViewDisplayErrorCode.toString() + "]");
                        // A failed display also leads straight to a reload into the same view.
                        fetchAd();
                    }
                });

                bannerAd.setAdDisplayListener(new AppLovinAdDisplayListener()
                {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd)
                    {
                        logDebug("[Banner] adDisplayed");
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd)
                    {
                        logDebug("[Banner] adHidden");
                    }
                });
            }

            // Runs on every call, both right after the view is built and when an existing view is
            // reused.
            bannerAd.loadNextAd();
        }
        catch (Exception e)
        {
            logDebug("exception in Applovin: " + e.toString());
            e.printStackTrace();
        }
        catch (Error e)
        {
            logDebug("error in Applovin: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The popup wraps the ad view directly at full width and content height, and copies the
     * activity's system UI flags onto the popup content so its system UI state follows the host
     * window.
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
            // If construction fails, m_bannerWindow stays null and the showAtLocation call in
            // showOverlay's runnable throws, which that runnable's catch logs.
            logError("exception in Facebook", e);
        }
        catch (Error e)
        {
            logError("error in Facebook", e);
        }
    }

    @Override
    public boolean showOverlay(Position position)
    {
        // The placement name is not used by the two-argument version either.
        return showOverlay(position, null);
    }

    @Override
    public boolean showOverlay(final Position position, String placementName)
    {
        // Returns without starting a load when the adapter is unconfigured or the view was never
        // built.
        if (!m_isConfigured || bannerAd == null)
            return false;

        final Activity activity = Enhance.getForegroundActivity();

        // A not-ready call starts a load and reports false; the caller must call again after
        // onOverlayAdReady.
        if (!m_isReady)
        {
            logDebug("banner not ready");
            fetchAd();
            return false;
        }

        // Requires an activity to attach to, no window already built and no show already posted.
        if (activity != null && m_bannerWindow == null && !m_isBannerShowing)
        {
            m_isBannerShowing = true;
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
                            // The ad is consumed as it goes on screen, so after a hide the next
                            // show needs a fresh load.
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
                        logError("exception in showOverlay: " + e.toString(), e);
                    }
                    catch (Error e)
                    {
                        logError("error in showOverlay: " + e.toString(), e);
                    }
                }
            });

            // True means the show was posted, not that the popup appeared; failures inside the
            // runnable are only logged.
            return true;
        }

        return false;
    }

    @Override
    public boolean showOverlay(float x, float y, float width, float height)
    {
        return showOverlay(x, y, width, height, null);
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
        // Returns early unless a banner was shown and both the window and the view still exist.
        if (!m_isConfigured || !m_isBannerShowing || m_bannerWindow == null || bannerAd == null)
            return;

        m_isBannerShowing = false;

        final Activity activity = Enhance.getForegroundActivity();
        try
        {
            activity.runOnUiThread(new Runnable()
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
                            } catch (Exception e)
                            {
                            }
                            m_bannerWindow.dismiss();
                            m_bannerWindow = null;

                            // The view is destroyed rather than reused, so fetchAd below takes its
                            // creation branch and builds a new view.
                            bannerAd.destroy();
                            bannerAd = null;

                            fetchAd();
                        }
                    } catch (Exception e)
                    {
                        logError("exception in hideOverlay: " + e.toString(), e);
                    } catch (Error e)
                    {
                        logError("error in hideOverlay: " + e.toString(), e);
                    }
                }
            });
        } catch (Exception e)
        {
            logError("exception in hideOverlay: " + e.toString(), e);
            // The banner is still on screen, so a later hide must be able to try again.
            m_isBannerShowing = true;
        } catch (Error e)
        {
            logError("error in hideOverlay: " + e.toString(), e);
            m_isBannerShowing = true;
        }

    }

    @Override
    public void activityOnBackPressed(Activity activity)
    {
        super.activityOnBackPressed(activity);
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
    public boolean requiresWaterfallSdkConfigToInit()
    {
        return true;
    }

    @Override
    public boolean requiresDataConsent()
    {
        return true;
    }

    @Override
    public DataConsent.Status getDataConsentStatus()
    {
        // Consent is read from the common AppLovin adapter, which has to exist when this is
        // called.
        return CommonApplovin.getInstance().getDataConsentStatus();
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
        return CommonApplovin.SDK_NAME;
    }

    @Override
    public String getSdkVersion()
    {
        try
        {
            // An Exception or Error while reading the version is logged and the fallback version
            // below is returned.
            return AppLovinSdk.VERSION;
        }
        catch (Exception e)
        {
            logVersionError("exception in getSdkVersion: " + e.toString(), e);
        }
        catch (Error e)
        {
            logVersionError("error in getSdkVersion: " + e.toString(), e);
        }

        return "0.0.0";
    }

    @Override
    public String getSdkId()
    {
        return CommonApplovin.SDK_ID;
    }

}
