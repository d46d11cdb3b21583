/*
 * Holds what every adapter shares: the configuration map, the data consent status, and log helpers
 * tagged with the adapter's SDK id. Callers set the configuration, then call initializeSdk, which
 * runs the subclass's initializeSdkImpl. invalidate runs onInvalidate the same way, and
 * setDataConsentStatus calls onDataConsentStatusChange only when the status changes.
 */
package com.sysafen.enhance.sdks.implementation.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

import co.dorlerio.core.DataConsent;

import com.sysafen.enhance.Enhance;

/**
 * Base of every adapter. The caller hands in the waterfall configuration and the data consent
 * status, initializes the adapter and tells it when its identifiers change.
 */
public abstract class Sdk {

    public enum InvalidateReason {
        CHANGED_IDENTIFIERS
    }

    /**
     * Null until setSdkConfiguration is called; getSdkConfiguration then answers null for every
     * key.
     */
    private Map<String, String> sdkConfiguration;
    /**
     * Starts at UNKNOWN, so setting UNKNOWN first fires no change hook.
     */
    private DataConsent.Status dataConsentStatus = DataConsent.Status.UNKNOWN;

    protected abstract void initializeSdkImpl();

    /**
     * Called by invalidate(); an adapter whose identifiers can change overrides it.
     */
    protected void onInvalidate(InvalidateReason reason) {
    }

    public abstract boolean requiresWaterfallSdkConfigToInit();

    public abstract boolean requiresDataConsent();

    protected abstract void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus);

    public abstract boolean autoConfirmDataConsentOptIn();

    public abstract DataConsent.Type getRecommendedDataConsentType();

    public abstract String getSdkName();

    public abstract String getSdkVersion();

    public abstract String getSdkId();

    public void initializeSdk() {
        initializeSdkImpl();
    }

    public void invalidate(InvalidateReason reason) {
        onInvalidate(reason);
    }

    public void setSdkConfiguration(Map<String, String> configuration) {
        sdkConfiguration = configuration;
    }

    /**
     * Null both for a missing key and for no map: with {enabled=true}, "enabled" gives "true" and
     * any other key gives null.
     */
    protected String getSdkConfiguration(String key) {
        return sdkConfiguration == null ? null : sdkConfiguration.get(key);
    }

    public DataConsent.Status getDataConsentStatus() {
        return dataConsentStatus;
    }

    /**
     * The field is updated before the hook runs, so the hook sees the new status through the
     * getter. Setting OPTED_OUT twice calls the hook once, with UNKNOWN as old and OPTED_OUT as
     * new.
     */
    public void setDataConsentStatus(DataConsent.Status status) {
        DataConsent.Status oldStatus = dataConsentStatus;
        dataConsentStatus = status;
        if (oldStatus != status) {
            onDataConsentStatusChange(oldStatus, status);
        }
    }

    /**
     * The boolean meta-data of that name in the application's manifest; false when it is absent.
     */
    public static boolean getBooleanMetadata(String name) {
        try {
            // Reads the manifest through the foreground activity's package manager, so Enhance
            // must hold an activity when this is called.
            Activity activity = Enhance.getForegroundActivity();
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && metaData.getBoolean(name, false);
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Empty defaults an adapter overrides as needed; the tests call networkIsConnected to make
     * adapters retry a failed load.
     */
    public void networkIsConnected() {
    }

    public void activityOnResume(Activity activity) {
    }

    public void activityOnPause(Activity activity) {
    }

    public void activityOnBackPressed(Activity activity) {
    }

    /**
     * Every log line is tagged with getSdkId, so all adapters of one network share a tag, which is
     * what the tests filter by.
     */
    protected void logDebug(String message) {
        Log.d(getSdkId(), message);
    }

    protected void logError(String message, Throwable throwable) {
        Log.e(getSdkId(), message, throwable);
    }

    protected void logVersionError(String message, Throwable throwable) {
        Log.e(getSdkId(), "version: " + message, throwable);
    }
}
