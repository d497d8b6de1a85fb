// Stand-in for Baidu's push service (not served here): starting it is only logged.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "startWork " + apiKey);
    }
}
