package com.facebook.ads;

/**
 * Stand-in for AdError of the Facebook Audience Network SDK (com.facebook.ads): what a failed ad
 * load reports. Ad services are not rebuilt; see InterstitialAd.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
