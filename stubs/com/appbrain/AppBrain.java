// Stand-in for the AppBrain ad SDK (not served here): an interstitial is only logged.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
    private static final AdService ADS = new AdService();

    public static AdService getAds() {
        return ADS;
    }

    public static class AdService {
        public boolean showInterstitial(Context context) {
            Log.i("AppBrain", "showInterstitial");
            return true;
        }
    }
}
