/*
 * Shared AppLovin adapter. It becomes configured when initializeSdk runs, declares that it needs a
 * waterfall configuration and data consent, auto-confirms opt-in, recommends the API consent type,
 * and reports AppLovinSdk.VERSION as its version. The first instance built is the one getInstance
 * returns.
 */
package com.sysafen.thirdparty.common;

import co.dorlerio.core.DataConsent;

import com.applovin.sdk.AppLovinSdk;
import com.sysafen.enhance.sdks.implementation.CommonSdk;

/**
 * Shared adapter for AppLovin. The banner adapter reads its configured state and data consent
 * status through getInstance().
 */
public class CommonApplovin extends CommonSdk {

    public static final String SDK_ID = "applovin";
    public static final String SDK_NAME = "AppLovin";

    /**
     * Only the first constructed instance is kept, as in CommonBackfillTest.
     */
    private static CommonApplovin m_instance;

    /**
     * False until initializeSdkImpl runs, and never cleared afterwards.
     */
    private boolean m_configured;

    public static CommonApplovin getInstance() {
        return m_instance;
    }

    /**
     * Later instances leave the kept one in place; getInstance answers null until the first is
     * built.
     */
    public CommonApplovin() {
        if (m_instance == null) {
            m_instance = this;
        }
    }

    @Override
    protected void initializeSdkImpl() {
        logDebug("initialize SDK");
        m_configured = true;
    }

    @Override
    public boolean requiresWaterfallSdkConfigToInit() {
        return true;
    }

    @Override
    public boolean requiresDataConsent() {
        return true;
    }

    /**
     * Nothing to do here; the base class already stores the new status.
     */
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
        return AppLovinSdk.VERSION;
    }

    @Override
    public String getSdkId() {
        return SDK_ID;
    }
}
