// Stand-in for Umeng's update agent (not served here): there is no update server, so a check
// finds no newer version and only logs it.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static boolean sOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check (only wifi: " + sOnlyWifi + "): no update");
    }
}
