/* Stand-in for the AppLovin SDK (an ad service that is not part of this project): only what OverlayApplovin uses. */
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

/**
 * A placeholder banner: a solid bar with a word on it. loadNextAd receives an ad on the main
 * looper while the device is online, and fails with NO_NETWORK otherwise.
 */
public class AppLovinAdView extends TextView {

    static final int NO_NETWORK = -1;

    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        setText("AppLovin banner");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 167, 38));
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null && ad != null) {
                    clickListener.adClicked(ad);
                }
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * The listener is ignored in this stub, so its fullscreen, leave-application and
     * display-failure callbacks never fire, unlike the SDK, which reports those events to it.
     */
    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    /**
     * In this stub, loading makes no ad request: an empty ad is handed over whenever a connected
     * network is reported, so no-fill and server errors never occur.
     */
    public void loadNextAd() {
        NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) {
                    return;
                }
                if (online) {
                    ad = new AppLovinAd() {
                    };
                    loadListener.adReceived(ad);
                } else {
                    loadListener.failedToReceiveAd(NO_NETWORK);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (displayListener != null && ad != null) {
            displayListener.adDisplayed(ad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (displayListener != null && ad != null) {
            displayListener.adHidden(ad);
        }
    }

    public void destroy() {
        loadListener = null;
        clickListener = null;
        displayListener = null;
    }
}
