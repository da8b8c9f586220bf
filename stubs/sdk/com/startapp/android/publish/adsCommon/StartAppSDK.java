package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/**
 * Stand-in for StartAppSDK of the StartApp SDK (com.startapp.android.publish.adsCommon). Ad
 * services are not rebuilt: there is nothing to set up.
 */
public class StartAppSDK {

    public static void init(Activity activity, String developerId, String appId, boolean enableReturnAds) {
    }
}
