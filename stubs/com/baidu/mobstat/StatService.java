// Stand-in for Baidu's statistics service (not served here): each event is written to the log
// (tag "StatService") instead of being sent.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static final String TAG = "StatService";

    public static void setOn(Context context, int exceptionLog) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.i(TAG, eventId + ": " + label);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
