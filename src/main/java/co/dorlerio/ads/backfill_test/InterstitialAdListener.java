/*
 * Callbacks an interstitial's listener receives: loading, loaded or failed, opened, clicked,
 * closed, and an error with a code.
 */
package co.dorlerio.ads.backfill_test;

/**
 * Events of an {@link InterstitialAd}.
 */
public interface InterstitialAdListener {

    void onAdLoading();

    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdError(int error);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
