/*
 * Callbacks a banner's listener receives: loading, loaded or failed, clicked, impression, and an
 * error with a code.
 */
package co.dorlerio.ads.backfill_test;

/**
 * Events of a {@link BannerAd}.
 */
public interface BannerAdListener {

    void onAdLoading();

    void onAdLoaded();

    void onAdClicked();

    void onAdImpression();

    void onAdFailedToLoad();

    void onAdError(int errorCode);
}
