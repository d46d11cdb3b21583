package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * Adapter shared by the ad type adapters of one network; they wait until it is configured.
 */
public abstract class CommonSdk extends Sdk {

    /**
     * The ad type adapters of the network hold off their work until this returns true.
     */
    public abstract boolean isConfigured();
}
