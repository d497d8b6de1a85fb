/*
 * Loads an AdMob interstitial and, once initInterstitialAd has set the listener, reloads it after
 * each close so the next show has one ready. showInterstitialAd shows the AdMob ad when it is
 * loaded. Otherwise it falls back to showSelfAd, which builds an InsertAD dialog from the
 * downloaded preview image of the app GetMyfirstAppInList returns. mSelfAd holds the single self
 * ad on screen, and hideInterstitialAd and onDestroy dismiss it and clear the field.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dratavik.apppush.AppPushMain;
import com.dratavik.apppush.PushAppProxy.PushApp;
import com.dratavik.insert.InsertAD;
import com.dratavik.tool.ImagePathUtil;

import java.io.File;

/**
 * AdMob interstitials; when none is loaded, the self ad of the first hot app stands in.
 */
public class IInterstitialAdManager {
    // Placeholder: AdMob's sample interstitial unit.
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private InterstitialAd mInterstitialAd;
    private InsertAD mSelfAd;

    public IInterstitialAdManager(Activity activity) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(INTERSTITIAL_ID);
    }

    public void initInterstitialAd(Activity activity) {
        // The listener must be set before the first load so that each closed ad triggers the next
        // request, since load is called from nowhere else.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                load();
            }
        });
        load();
    }

    private void load() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAd(Activity activity) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            showSelfAd(activity);
        }
    }

    /**
     * Shows the downloaded preview of the first hot app; a tap opens its store page. Nothing
     * shows while there is no such app or image.
     */
    public void showSelfAd(Activity activity) {
        final AppPushMain pushMain = PushAppAppManager.getAppPushMain();
        final PushApp app = pushMain == null ? null : pushMain.GetMyfirstAppInList();
        // Returns early when there is no push data or app, or when a self ad is already on screen,
        // so repeated calls never stack dialogs.
        if (app == null || (mSelfAd != null && mSelfAd.isShowing())) {
            return;
        }
        // The path is derived from the preview URL; while that image has not been saved there, the
        // file is missing and nothing is shown.
        String path = ImagePathUtil.localPathForHttpImage(activity, app.image_prev);
        if (!new File(path).exists()) {
            return;
        }
        mSelfAd = new InsertAD(activity, path, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InsertAD dismisses the dialog before this runs, so the store page opens with the
                // ad already closed.
                pushMain.jump2PlayStore(app.packet);
            }
        });
        mSelfAd.show();
    }

    public void hideInterstitialAd(Activity activity) {
        if (mSelfAd != null) {
            mSelfAd.dismiss();
            mSelfAd = null;
        }
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        hideInterstitialAd(activity);
    }
}
