/*
 * Reacts to a package broadcast by reading the locally cached push-app JSON and granting the bonus
 * of the entry whose package matches the intent data. The list is loaded on the receiver's thread
 * by downloadPushAppListSync, which posts it to msgHandler. The handler finds the last matching
 * entry and calls bonus, which records the reward in the "install_reward" preferences only if none
 * is stored yet. It then broadcasts a reward intent and logs a stat event.
 */
package com.dratavik.apppush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.dratavik.apppush.PushAppProxy.PushApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageReceiver extends BroadcastReceiver {
	private PushAppProxy pushAppProxy;
	Context context;
	private String packageName;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		// For data such as "package:com.example.app" this yields "com.example.app", which the
		// handler compares against each entry's packet.
		packageName = intent.getData().getSchemeSpecificPart();
		pushAppProxy = new PushAppProxy();
			File file = new File(context.getFilesDir(), PushAppProxy.JSON_FILE_NAME);
			String url = Uri.fromFile(file).toString();
			pushAppProxy.downloadPushAppListSync(context,url, msgHandler, PushAppProxy.PUSHAPP_LIST_OK);
	}
	
	/**
	 * Built with no Looper argument, so it posts to the looper of the thread creating the
	 * receiver; context and packageName are read when the message is handled.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PushAppProxy.PUSHAPP_LIST_OK:
				if (msg.obj != null) { 
					List<PushApp> pushAppList = new ArrayList<PushApp>();
					pushAppList.addAll((List<PushApp>) msg.obj);
					// Scans from the end and stops at the first case-insensitive match, so only
					// one entry is rewarded per broadcast.
					for (int i = pushAppList.size()-1; i >= 0; i --) {
						PushApp item = pushAppList.get(i);
						if (item.packet.equalsIgnoreCase(packageName)) {
							bonus(item);
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * "diamond" holds only the latest reward and is overwritten, not added to; the per-package key
	 * is what isBonused reads later, and commit writes before the broadcast goes out.
	 */
	protected void bonus(PushApp item) {
		if(!isBonused(item)) {
		  	SharedPreferences shp = context.getSharedPreferences("install_reward", Context.MODE_PRIVATE);
		  	SharedPreferences.Editor editor = shp.edit();
		  	editor.putInt("diamond", item.bonus);
		  	editor.putInt(item.packet, item.bonus);
		  	editor.commit();
		  	
		  	Intent intent = new Intent("com.dratavik.install.reward");
		  	context.sendBroadcast(intent);
		  	
			StatService.onEvent(context, "install_pkg_success", item.packet, 1);
	    }
	}
	
	/**
	 * A package counts as rewarded only when its stored value is above 0, so an entry saved with
	 * bonus 0 still reads as not rewarded.
	 */
	boolean isBonused(PushApp item){
		SharedPreferences shp = context.getSharedPreferences("install_reward", Context.MODE_PRIVATE);
		int num = shp.getInt(item.packet, 0);
		if(num > 0){
			return true;
		}
		return false;
	}
	protected static final boolean DEBUG = false;
}
