package com.dratavik.ad;

import android.app.Activity;

import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

/**
 * The Tapjoy offer wall. Each answer tells the game the balance:
 * payListener.notifyOffersWallBalance(points).
 */
public class OffersWallTapjoy implements IOffersWall, Tapjoy.PointsListener {
    // Placeholders: the ids Tapjoy gives the app.
    private static final String APP_ID = "YOUR_TAPJOY_APP_ID";
    private static final String SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
    private final Tapjoy mTapjoy;

    public OffersWallTapjoy(Activity activity) {
        mTapjoy = new Tapjoy(activity, APP_ID, SECRET_KEY);
    }

    /**
     * Points earned on the wall count once the player is back.
     */
    @Override
    public void onResume(Activity activity) {
        getBalance(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void showBuyUI(Activity activity) {
        mTapjoy.showOffers(activity);
    }

    @Override
    public void getBalance(Activity activity) {
        mTapjoy.getPoints(this);
    }

    @Override
    public void consume(Activity activity, int count) {
        mTapjoy.spendPoints(count, this);
    }

    @Override
    public void addReward(Activity activity, int count) {
        mTapjoy.awardPoints(count, this);
    }

    @Override
    public void onPoints(int total) {
        UnityPlayer.UnitySendMessage("payListener", "notifyOffersWallBalance", String.valueOf(total));
    }
}
