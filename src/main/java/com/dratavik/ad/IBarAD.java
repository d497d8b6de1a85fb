/*
 * Banner ad contract: create, show, hide, and follow the activity lifecycle.
 */
package com.dratavik.ad;

import android.app.Activity;

public interface IBarAD {
    void initBanner(Activity activity);

    void showBanner(Activity activity);

    void hideBanner(Activity activity);

    void resume();

    void pause();

    void destroy();
}
