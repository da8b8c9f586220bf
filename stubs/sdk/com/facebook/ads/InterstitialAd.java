package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for InterstitialAd of the Facebook Audience Network SDK (com.facebook.ads). Ad services
 * are not rebuilt: this is a network that never has an ad. A load answers at once through the
 * listener's onError, and show does nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
