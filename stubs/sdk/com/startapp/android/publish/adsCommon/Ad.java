package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for Ad of the StartApp SDK (com.startapp.android.publish.adsCommon). Ad services are
 * not rebuilt; the app uses this only as a parameter type of AdEventListener.
 */
public abstract class Ad {
}
