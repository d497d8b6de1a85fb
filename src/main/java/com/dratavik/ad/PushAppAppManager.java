/*
 * Holds process-wide singletons for the app-push feature in static fields: the Application, one
 * AppPushMain, a PushAppProxy, a bitmap LruCache and an ImageDB, most of them created on first
 * request. getInstance must run before getImageDB, getContext or getAppPushMain, because it is
 * what sets the Application and AppPushMain. Bitmaps that the cache reports as weakly removed are
 * recycled through WeakListener.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.dratavik.apppush.AppPushMain;
import com.dratavik.apppush.ImageDB;
import com.dratavik.apppush.LruCache;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.remote.RemoteSettings;

public class PushAppAppManager {

	private  static  PushAppAppManager instance = null;

	private  static  PushAppProxy  mPushAppProxy = null;
	private static LruCache<String, Bitmap>  mImageCache = null;
	private static ImageDB mImageDB ;
    private static Application mApplication;
    private static AppPushMain mPushMain;
	  
    public static RemoteSettings sRemoteSettings = new RemoteSettings();
    static {
    	 sRemoteSettings.admob_percent = 100;
         sRemoteSettings.facebook_percent = 0;
         sRemoteSettings.unityad_percent = 100;
         sRemoteSettings.is_important_holiday = false;
         sRemoteSettings.always_show_bar_ad =false;
         sRemoteSettings.remaining = "chartboost";
    }
    
    /**
     * Needs mApplication, so getInstance must have run. Tries to open twice; if both fail the
     * field stays null and null is returned, so callers must check for it and the next call tries
     * again.
     */
    public  static  ImageDB getImageDB(){
 	   if(mImageDB==null){
 		   mImageDB = new ImageDB(mApplication);
 		   if(!mImageDB.openDataBase()){
 			   //Try again            
 			   if(!mImageDB.openDataBase()){
 				   mImageDB = null;
 			   } 
 		   }
 	   }
 	   return mImageDB;
    }	
	public static PushAppAppManager getInstance(Activity act) {

		// Only the first call records the Application and builds AppPushMain, so later activities
		// get the AppPushMain that holds the first activity as its context.
		if(instance==null){
			instance = new PushAppAppManager();   
			mApplication = act.getApplication();
			mPushMain = new AppPushMain(act);
		}
        return instance;
    }
	 public static Application   getContext() {
		  return mApplication;
	 }
	 
	 public static  PushAppProxy getPushAppProxy(){  
		 if(mPushAppProxy==null){
			 mPushAppProxy = new  PushAppProxy();
		 }
		return mPushAppProxy;
	}
	 public static LruCache<String, Bitmap> getImageCache() {
		    final int MAX_SIZE =128;
			   // The cache and its removal listener are built once with a capacity argument of 128
			   // and then shared by every caller.
			   if(null==mImageCache){
				   mImageCache = new LruCache<String,Bitmap>(MAX_SIZE);
				   mImageCache.setWeakRemoveListener(new WeakListener());
			   }
		 		return mImageCache;
	 }  
	 public static AppPushMain getAppPushMain(){
		 return mPushMain;
	 }

	 static private class WeakListener implements LruCache.OnWeakRemoveListener{
		@Override
		public void onWeakRemove(Object oldValue) {
			try{
				// Only Bitmap values are recycled; any exception from recycling is swallowed so
				// cache removal carries on.
				if (oldValue!=null&&oldValue instanceof Bitmap) {
					((Bitmap)oldValue).recycle();
				}
			}catch(Exception e){
				
			}
		}
		 
	 }
}
