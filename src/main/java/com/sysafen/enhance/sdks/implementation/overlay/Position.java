package com.sysafen.enhance.sdks.implementation.overlay;

/**
 * Screen edge at which an overlay (banner) ad is shown.
 */
public enum Position {
    TOP,
    BOTTOM
}
