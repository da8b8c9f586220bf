package com.facebook.ads;

/**
 * Stand-in for Ad of the Facebook Audience Network SDK (com.facebook.ads). Ad services are not
 * rebuilt; the app uses this only as a parameter type of InterstitialAdListener.
 */
public interface Ad {
}
