/* Stand-in for the AppLovin SDK (an ad service that is not part of this project): only what OverlayApplovin uses. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
