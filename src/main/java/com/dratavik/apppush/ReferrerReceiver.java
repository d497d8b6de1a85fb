/*
 * Logs the "referrer" extra of the received intent and does nothing else.
 */
package com.dratavik.apppush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

	private static String TAG = "ReferrerReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerString = intent.getExtras().getString("referrer");
		Log.d(TAG, "Referrer is: " + referrerString );
	}

}
