package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

/**
 * Stand-in for AdEventListener of the StartApp SDK (com.startapp.android.publish.adsCommon). Ad
 * services are not rebuilt; see StartAppAd.
 */
public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
