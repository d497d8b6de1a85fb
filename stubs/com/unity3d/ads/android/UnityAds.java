// Stand-in for the Unity Ads video SDK (the ad service is not served here): after init a video is
// ready, and show() plays it through to the end, telling the listener as the real service would.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
    private static IUnityAdsListener sListener;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        listener.onFetchCompleted();
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setTestMode(boolean test) {
    }

    public static void changeActivity(Activity activity) {
    }

    public static boolean canShow() {
        return sListener != null;
    }

    public static boolean canShowAds() {
        return sListener != null;
    }

    public static boolean show() {
        if (sListener == null) {
            return false;
        }
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted("video", false);
        sListener.onHide();
        return true;
    }
}
