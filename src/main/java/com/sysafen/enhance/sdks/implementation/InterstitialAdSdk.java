/*
 * Interstitial adapter contract: show, with or without a placement, and force-hide. It also
 * provides event hooks a subclass calls, each logging its own name at debug level under the
 * adapter's SDK id.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * Base of the interstitial (full-screen) ad adapters. The events are reported as log lines.
 */
public abstract class InterstitialAdSdk extends Sdk {

    public abstract boolean showInterstitialAd();

    public abstract boolean showInterstitialAd(String placement);

    public abstract void forceHide();

    /**
     * The tests match these logged names exactly, so renaming a message changes what they count.
     */
    protected void onInterstitialLoading() {
        logDebug("onInterstitialLoading");
    }

    protected void onInterstitialReady() {
        logDebug("onInterstitialReady");
    }

    protected void onInterstitialUnavailable() {
        logDebug("onInterstitialUnavailable");
    }

    protected void onInterstitialShowing() {
        logDebug("onInterstitialShowing");
    }

    protected void onInterstitialClicked() {
        logDebug("onInterstitialClicked");
    }

    protected void onInterstitialCompleted() {
        logDebug("onInterstitialCompleted");
    }

    protected void onInterstitialFailedToShow() {
        logDebug("onInterstitialFailedToShow");
    }
}
