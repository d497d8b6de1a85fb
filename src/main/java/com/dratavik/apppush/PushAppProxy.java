/*
 * Loads the promoted-app list as JSON and hands it to a Handler, and owns the shared pool used for
 * icon downloads. JsonDownloader uses the local pushapp.json if it was modified within 24 hours;
 * otherwise it fetches the URL through Util, which also saves a copy. It wraps the JSON array as
 * {"t_pushApp":...}, parses it with Gson, and posts the list as the message obj; if reading or
 * parsing fails, it posts PUSHAPP_LIST_ERROR after 100 ms. The async path runs a downloader on a
 * fresh thread and tracks a running flag; the sync path runs one on the caller's thread.
 */
package com.dratavik.apppush;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratavik.remote.RemoteGetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PushAppProxy {
	private final static String TAG = "PushAppProxy";
	public final static String JSON_FILE_NAME = "pushapp.json";
	/**
	 * Built once at class load from the address RemoteGetter gives, with the JSON file name
	 * appended.
	 */
	public static final String GET_PUSH_APP_URL =  new RemoteGetter().address() + "/"+JSON_FILE_NAME;
	
	public final static int IMAGE_MAX_WIDTH = 270;
	public final static int IMAGE_MAX_HEIGHT = 405;
	
	public final static int IMAGE_DOWNLOAD_FINISHED = 1;
	
	public final static int PUSHAPP_LIST_OK = 19909633;
	public final static int PUSHAPP_LIST_ERROR = -516961279;
	
	/**
	 * Volatile because the downloader thread clears it while the calling thread reads it.
	 */
	private volatile boolean mPushAppDownloaderIsRunning = false;
	private JsonDownloader mPushAppListDownloader = null;
	private static final int CORE_POOL_SIZE = 12; 
	private static final int MAX_POOL_SIZE = 18; 
	private static final int KEEP_ALIVE_TIME = 20; 
	/**
	 * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core size
	 * only when a queue offer fails, which never happens here. So at most 12 threads run and extra
	 * tasks wait in the queue.
	 */
	private static final Executor mExecutor = new ThreadPoolExecutor(  
            CORE_POOL_SIZE,  
            MAX_POOL_SIZE,  
            KEEP_ALIVE_TIME,  
            TimeUnit.SECONDS,  
            new LinkedBlockingQueue<Runnable>(),  
            new PriorityThreadFactory("network-thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND));
	
	public PushAppProxy() {
	}
	public static Executor getExecutor() {
		return mExecutor;
	}
	/**
	 * A second request for the same handler while one is running is dropped.
	 */
	public void downloadPushAppListAsync(Context context,String url, Handler msgReceiver) {
        if (mPushAppListDownloader == null) {
        	mPushAppListDownloader = new JsonDownloader(context,url, msgReceiver, PUSHAPP_LIST_OK);
        } else {
        	if (mPushAppDownloaderIsRunning && mPushAppListDownloader.mMsgReceiver != null
        			&& mPushAppListDownloader.mMsgReceiver == msgReceiver) {
        		Log.d(TAG, "Skip, Because PushAppListDownloader.isRunning: ");
        		return;
        	}
        	// A running downloader is not re-initialized, since it still reads its handler when
        	// finishing; the new instance replaces it, so only the newest one clears the flag.
        	if (mPushAppDownloaderIsRunning) { // the running one keeps its handler
        		mPushAppListDownloader = new JsonDownloader(context,url, msgReceiver, PUSHAPP_LIST_OK);
        	} else {
        		mPushAppListDownloader.init(url, msgReceiver, PUSHAPP_LIST_OK);
        	}
        }
        
        mPushAppDownloaderIsRunning = true;
        Thread myThread = new Thread(mPushAppListDownloader);
        myThread.setPriority(Thread.NORM_PRIORITY - 1);
        myThread.start();
    }
	
	/**
	 * Blocks the caller until done and never touches the running flag, because this instance is
	 * never the stored downloader.
	 */
	public void downloadPushAppListSync(Context context,String url, Handler msgHandler, int msg) {
		JsonDownloader pushAppListDownloader = new JsonDownloader(context,url, msgHandler, msg);
		pushAppListDownloader.run();
	}
	
	/**
	 * Gson target; the field name must match the key wrapped around the JSON array in run.
	 */
	public static class PushAppList {
		public ArrayList<PushApp> t_pushApp;
	}
	
	/**
	 * Gson fills these fields by matching JSON keys to field names.
	 */
	public static class PushApp implements Serializable{
		private static final long serialVersionUID = 1734189562532874252L;
		public int id;
		public String name;
		public String packet;
		public int bonus;
		public float rate;
		public String intro;
		public String icon;
		public String image_prev;
	}
	
	
	private class JsonDownloader implements Runnable {
		private static final boolean DEBUG = false;
		
		private String mBaseUrl;
		private Handler mMsgReceiver;
		private int mFinishedMsg;
		private GsonBuilder gsonb;
		private Gson gson;
		Context context;
		
        public JsonDownloader (Context context,String url, Handler msgReceiver,
        		int finishedMsg) {
        	init(url, msgReceiver, finishedMsg);
        	gsonb = new GsonBuilder();
            gson = gsonb.create();
            this.context = context;
        }
        
        public void init(String url, Handler msgReceiver, int finishedMsg) {
    		mBaseUrl = url;
        	mMsgReceiver = msgReceiver;
        	mFinishedMsg = finishedMsg;
        }
        
		@Override
		public void run() {
            String url = mBaseUrl;
			File file = new File(context.getFilesDir(), JSON_FILE_NAME);
			if(file.exists()) {
				long mdfTime = file.lastModified();
				long now = System.currentTimeMillis();
				// 24 hours in milliseconds is 86,400,000; a file younger than that replaces the
				// given URL.
				if(now - mdfTime < 24*60*60*1000) { //24 hour, use local cache
					url = Uri.fromFile(file).toString();
				}
			}
			PushAppList list = null;
			try {
				String jsonText = null;
				// The "http" prefix also covers https; anything else is treated as a file URI and
				// read from its path.
				if (url.startsWith("http")) {
					jsonText = Util.getTextFromUrlAndSave2AppData(context,url,JSON_FILE_NAME);
				} else {
					URI uri = URI.create(url);
					FileInputStream inputStream = new FileInputStream(uri.getPath());
					byte[] bytes = Util.inputStreamToBytes(inputStream);
					jsonText = new String(bytes, "UTF-8");
				}
				
	            // Util returns null for a non-200 response, so length() throws here and the catch
	            // posts the error message; empty text posts neither message.
	            if (jsonText.length() > 0) {
	            	// Example: text "[{...}]" becomes {"t_pushApp":[{...}]}, matching PushAppList.
	            	jsonText = String.format("{\"t_pushApp\":%1$s}", jsonText);
	            	list = gson.fromJson(jsonText, PushAppList.class);
	            } 
			} catch (Exception e) {
				Log.d(TAG,"PushAppListDownloader error url ="+ url+"  msg :"+e.getMessage());
				e.printStackTrace();
				if (mMsgReceiver != null) {
					// Clears any pending error first, so repeated failures leave a single queued
					// error message.
					mMsgReceiver.removeMessages(PUSHAPP_LIST_ERROR);
					final Message msg = mMsgReceiver.obtainMessage(PUSHAPP_LIST_ERROR);
					mMsgReceiver.sendMessageDelayed(msg, 100);
				}
			}
			if (list != null && mMsgReceiver != null) {
				final Message msg = mMsgReceiver.obtainMessage(mFinishedMsg, 0, 0, list.t_pushApp);
				mMsgReceiver.sendMessage(msg);
			} 
			// Only the downloader currently stored in the proxy clears the flag; one that was
			// replaced finishes without touching it.
			if (mPushAppListDownloader == this) {
				mPushAppDownloaderIsRunning = false;
			}
		}
	}
}
