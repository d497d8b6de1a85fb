// Stand-in for the Unity Ads video SDK's listener (the ad service is not served here).
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onShow();

    void onHide();

    void onFetchFailed();

    void onFetchCompleted();
}
