// Stand-in for the Tapjoy offer wall (not served here): it keeps the points balance in the app's
// preferences, and its wall is a plain dialog that shows the balance.
package com.tapjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Tapjoy {
    public interface PointsListener {
        void onPoints(int total);
    }

    private final SharedPreferences mPoints;

    public Tapjoy(Context context, String appId, String secretKey) {
        mPoints = context.getSharedPreferences("tapjoy_" + appId, Context.MODE_PRIVATE);
    }

    public void showOffers(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Offers")
                .setMessage("Your points: " + points())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void getPoints(PointsListener listener) {
        listener.onPoints(points());
    }

    /** Spends nothing when the balance is too small. */
    public void spendPoints(int amount, PointsListener listener) {
        if (amount <= points()) {
            setPoints(points() - amount);
        }
        listener.onPoints(points());
    }

    public void awardPoints(int amount, PointsListener listener) {
        setPoints(points() + amount);
        listener.onPoints(points());
    }

    private int points() {
        return mPoints.getInt("points", 0);
    }

    private void setPoints(int points) {
        mPoints.edit().putInt("points", points).commit();
    }
}
