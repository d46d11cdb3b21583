package com.sysafen.enhance;

import android.app.Activity;

/**
 * Entry point of the ads SDK as the adapters see it: the caller hands in the foreground activity,
 * and the adapters read it back.
 */
public class Enhance {

    /**
     * Null until set. The tests also set it to null to model having no activity in front.
     */
    private static Activity foregroundActivity;

    public static void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }
}
