/*
 * Banner adapter contract: show at a screen edge or in a rectangle, each with or without a
 * placement, refresh and hide. It also provides event hooks a subclass calls that log their own
 * names at debug level.
 */
package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;
import com.sysafen.enhance.sdks.implementation.overlay.Position;

/**
 * Base of the overlay (banner) ad adapters. The events are reported as log lines.
 */
public abstract class OverlayAdSdk extends Sdk {

    public abstract boolean showOverlay(Position position);

    public abstract boolean showOverlay(Position position, String placement);

    public abstract boolean showOverlay(float x, float y, float width, float height);

    public abstract boolean showOverlay(float x, float y, float width, float height, String placement);

    public abstract void refreshOverlay();

    public abstract void hideOverlay();

    /**
     * These exact messages are what the tests count.
     */
    protected void onOverlayAdLoading() {
        logDebug("onOverlayAdLoading");
    }

    protected void onOverlayAdReady() {
        logDebug("onOverlayAdReady");
    }

    protected void onOverlayAdUnavailable() {
        logDebug("onOverlayAdUnavailable");
    }

    protected void onOverlayAdClicked() {
        logDebug("onOverlayAdClicked");
    }
}
