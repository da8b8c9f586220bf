package com.facebook.ads;

/**
 * Stand-in for InterstitialAdListener of the Facebook Audience Network SDK (com.facebook.ads), with
 * the callbacks the app implements. Ad services are not rebuilt; see InterstitialAd.
 */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
