package com.dratavik.ad;

import android.app.Activity;

/**
 * An offer wall whose points the game spends; each balance change is told to the game.
 */
public interface IOffersWall {
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void showBuyUI(Activity activity);

    void getBalance(Activity activity);

    void consume(Activity activity, int count);

    void addReward(Activity activity, int count);
}
