package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Stand-in for StartAppAd of the StartApp SDK (com.startapp.android.publish.adsCommon). Ad services
 * are not rebuilt: this is a network that never has an ad. It is never ready, a load answers at
 * once through the listener's onFailedToReceiveAd, and showing does nothing.
 */
public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public static void init(Activity activity, String developerId, String appId) {
    }

    public boolean isReady() {
        return false;
    }

    public void loadAd() {
    }

    public void loadAd(AdEventListener listener) {
        listener.onFailedToReceiveAd(this);
    }

    public boolean showAd() {
        return false;
    }

    public void onBackPressed() {
    }
}
