/*
 * Adds an AdMob banner along the bottom of the host activity and starts loading it at once, but
 * keeps it hidden. The game then toggles its visibility and passes lifecycle events on to it.
 * initBanner must run first, because every other method uses the view it creates.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner at the bottom of the activity, hidden until the game shows it.
 */
public class BarADAdmob implements IBarAD {
    // Placeholder: AdMob's sample banner unit.
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private AdView mAdView;

    @Override
    public void initBanner(Activity activity) {
        mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(BANNER_ID);
        mAdView.setVisibility(View.GONE);
        // addContentView lays the banner over the existing content instead of replacing it, and
        // bottom gravity with wrap-content height pins it to the lower edge across the full width.
        activity.addContentView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showBanner(Activity activity) {
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBanner(Activity activity) {
        mAdView.setVisibility(View.GONE);
    }

    @Override
    public void resume() {
        mAdView.resume();
    }

    @Override
    public void pause() {
        mAdView.pause();
    }

    @Override
    public void destroy() {
        mAdView.destroy();
    }
}
