package com.sysafen.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.core.Sdk;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests do in the caller's place: hand in the foreground activity and the configuration,
 * run the main looper, and read the events that the adapters log.
 */
public final class Adapters {

    private Adapters() {
    }

    public static Activity startActivity() {
        // setup() takes the activity through create, start and resume, so it can host dialogs and
        // popup windows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Enhance.setForegroundActivity(activity);
        // Drops the log lines from activity setup, so each test counts only its own events.
        ShadowLog.clear();
        return activity;
    }

    public static <T extends Sdk> T initialize(T sdk, String... configuration) {
        Map<String, String> values = new HashMap<>();
        // Arguments are flat key-value pairs: "enabled", "true" gives one entry. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < configuration.length; i += 2) {
            values.put(configuration[i], configuration[i + 1]);
        }
        // The configuration is handed in before initializeSdk, the same order the caller uses.
        sdk.setSdkConfiguration(values);
        sdk.initializeSdk();
        return sdk;
    }

    public static void idle() {
        // Runs what loadAd posted to the main looper. Until this runs, no load outcome is logged.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How often the adapter with that SDK id logged exactly this line. */
    public static int logged(String sdkId, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sdkId)) {
            // The match is exact and case-sensitive on the whole message.
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    public static void setOnline(Activity activity, boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means no active network, which isOnline reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** The root view of the popup window on screen, or null when none is. */
    public static View popup() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A banner is found by its application-panel window type. The first match is returned.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                return view;
            }
        }
        return null;
    }

    public static int gravity(View popup) {
        return ((WindowManager.LayoutParams) popup.getLayoutParams()).gravity;
    }
}
