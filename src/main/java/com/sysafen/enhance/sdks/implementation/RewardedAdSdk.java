package com.sysafen.enhance.sdks.implementation;

import com.sysafen.enhance.sdks.implementation.core.Sdk;

/**
 * Base of the rewarded ad adapters.
 */
public abstract class RewardedAdSdk extends Sdk {
}
