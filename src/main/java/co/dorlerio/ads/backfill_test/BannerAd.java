/*
 * A banner view that inflates its layout into itself and reports to one listener. loadAd fires
 * onAdLoading at once, checks connectivity, then delivers loaded or failed on a later main-looper
 * turn. Attaching to a window reports one impression per delivered load, and a tap on the main
 * container reports a click. destroy drops the listener, so pending results are discarded.
 */
package co.dorlerio.ads.backfill_test;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Banner test ad: a view that shows the network's banner layout. It loads with no server, but
 * only while the device is online.
 */
public class BannerAd extends FrameLayout {

    private BannerAdListener listener;
    /**
     * Reset by each delivered load and set by the first attach after it, so re-attaching the same
     * ad reports no second impression.
     */
    private boolean impressionReported;

    public BannerAd(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.enh_backfill_test_banner_view, this, true);
        findViewById(R.id.enhBackfillTestMainContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoading();
        }
        // Connectivity is read now, at call time, not when the posted result runs.
        final boolean online = InterstitialAd.isOnline(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A destroy between the post and this run leaves the listener null, so the result
                // is dropped.
                if (listener == null) {
                    return;
                }
                impressionReported = false;
                if (online) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && !impressionReported) {
            impressionReported = true;
            listener.onAdImpression();
        }
    }

    public void destroy() {
        listener = null;
    }
}
