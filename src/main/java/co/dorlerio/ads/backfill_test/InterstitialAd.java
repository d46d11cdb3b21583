/*
 * A full-screen ad that needs no server. loadAd reports onAdLoading at once and, on a later
 * main-looper turn, loaded or failed, depending on connectivity read at call time. showAd puts the
 * ad layout in a non-cancelable full-screen dialog on the given activity and reports opened, then
 * clicks, and closed when the close button is tapped. The dialog field holds the ad on screen, and
 * destroy dismisses it and drops the listener.
 */
package co.dorlerio.ads.backfill_test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Full-screen test ad. It loads with no server, but only while the device is online, and shows
 * the network's full-screen layout in a dialog over the activity.
 */
public class InterstitialAd {

    /**
     * Used only for the connectivity check; showAd takes the activity to show on as its own
     * argument.
     */
    private final Activity activity;
    private InterstitialAdListener listener;
    private Dialog dialog;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoading();
        }
        final boolean online = isOnline(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (online) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad();
                }
            }
        });
    }

    public void showAd(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.enh_backfill_test_fullscreen_ad_view);
        // Not cancelable, so the back key cannot dismiss it; the close button is the way out, and
        // so onAdClosed is reported.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.enhBackfillTestMainContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        dialog.findViewById(R.id.enhBackfillTestCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the field after dismissing keeps a later destroy from dismissing it
                // twice.
                dialog.dismiss();
                dialog = null;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    /**
     * Dismisses an ad still on screen without calling onAdClosed.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        listener = null;
    }

    /**
     * False when there is no active network or it is not connected; package-private so BannerAd
     * uses the same check.
     */
    static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
