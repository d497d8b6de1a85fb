/*
 * Fetches a list of promoted apps, caches artwork for its first entry, and presents the list in a
 * dialog or in MoreAppActivity, sending taps to the Play Store. load or showDialogUI starts the
 * download through PushAppProxy; the static handler copies the result into the static list that
 * every adapter from newStoreAdapter reads. Each constructor call replaces that list with a new
 * empty one and resets the shared files path, so the handler and all instances use the latest
 * ones. Clicks and random picks end in jump2PlayStore, which skips installed apps and logs a
 * StatService event.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.kywx.adlib.R;
import com.dratavik.ad.PushAppAppManager;
import com.dratavik.apppush.PushAppProxy.PushApp;
import com.dratavik.insert.InsertAD;
import com.dratavik.tool.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppPushMain { 


    private static String TAG = "AppPushMain";
    private Context mContext;
	public static final boolean INSTALL_TO_GET_REWARD = true;
	protected Dialog mDialog;
	private static List<PushApp> mPushAppList = null;
	private PushAppProxy mPushAppProxy; 
	public int   mBonus = 100;
	private static String s_AppDataPath = null;   //程序目录
	private LruCache<String, Bitmap>  mImageCache= null;
	private SharedPreferences mPreferences;  // 记录那些 已经安装了
	
	public AppPushMain(Context context) {
		this.mContext = context;
		// myLocalPath and the handler's own-app check both depend on this path.
		s_AppDataPath = context.getFilesDir().getAbsolutePath();
		this.mImageCache= PushAppAppManager.getImageCache();
		// Adapters built before this call keep reading the old list object, not this new one.
		mPushAppList = new ArrayList<PushApp>();
		mPushAppProxy = PushAppAppManager.getPushAppProxy();
		mPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}
    
	/**
	 * Created when the class loads and shared by all instances; it reads the static list and path,
	 * so it relies on a constructor having run before any list message arrives.
	 */
	private static Handler mMsgHandler = new Handler(){   
	        @Override    
	        public void handleMessage(Message msg) {
	        
			         switch (msg.what) {   
			            case PushAppProxy.PUSHAPP_LIST_OK:   // 列表下载成功
			                // A null payload leaves the previous list contents in place instead of
			                // clearing them.
			                if (msg.obj!=null) {
							   mPushAppList.clear();
			                   mPushAppList.addAll((List<PushApp>) msg.obj);
			                }  
			                Log.d(TAG, "list oK " + mPushAppList.size());
			                if(mPushAppList.size()>0){  // 只下载第一个（若是本应用则取第二个）
			                	 PushApp item = mPushAppList.get(0);
			                	  // The files directory path contains the app's package name, e.g.
			                	  // /data/user/0/com.a.b/files contains com.a.b, so a match marks
			                	  // the entry as this app and the second entry is used; with only
			                	  // one entry nothing is downloaded.
			                	  if(s_AppDataPath.contains(item.packet)){
			                		  if(mPushAppList.size()<2){
			                			  break;
			                		  }
			                		  item = mPushAppList.get(1);
			                	  }
				 					   // Both the preview image and the icon are saved in the
				 					   // files directory under the last segment of their URL, via
				 					   // myLocalPath.
				 					   String http = item.image_prev; 
				 						String  outName = myLocalPath(http);
				 						ImageDownloader.downLoadAsync(http,outName);
					 					
				 						http = item.icon;   //小图标
				 						 outName = myLocalPath(http);
				 						ImageDownloader.downLoadAsync(http,outName);
			                } 
			                break; 
			            case PushAppProxy.PUSHAPP_LIST_ERROR:   // 列表下载失败
			            	 Log.e(TAG, "list error " );                                    
			             break;  
			            default:
			             break;
			        } 
	             }
          };        
	      
   public void load(){
	   mPushAppProxy.downloadPushAppListAsync(mContext,PushAppProxy.GET_PUSH_APP_URL,mMsgHandler);
   }
       
   //使用新的activity来实现 功能.
    public void showActivityUI() {
    	Intent intent = new Intent(mContext,MoreAppActivity.class);
    	mContext.startActivity(intent);
	}
		
   /**
    * Each call builds a fresh adapter over the shared list and the shared image cache.
    */
   public ListAdapter newStoreAdapter() { 
	   return new MoreAppListAdapter(mContext,mPushAppList,mImageCache);
	    }
   
    /**
     * The tapped app is the adapter's item at the row's position, as the adapter leaves this app
     * out of the shared list.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			String packetName = ((PushApp) parent.getItemAtPosition(position)).packet;   
			jump2PlayStore(packetName,false); 
		}
	};
	public void showDialogUI(){
		// An empty list restarts the download and shows a toast instead of a dialog; a later call,
		// after the list arrives, shows it.
		if(mPushAppList.size()==0){
			Log.d(TAG, "show push app list is empty ,return");
			mPushAppProxy.downloadPushAppListAsync(mContext,PushAppProxy.GET_PUSH_APP_URL,mMsgHandler);
			Toast.makeText(mContext, "List is empty! Is network available?",Toast.LENGTH_LONG).show();
		}else{ 
            mDialog = new Dialog(mContext, R.style.Dialog_transparent);
        	// Clearing mDialog on any dismissal keeps the close button's null check in step with
        	// the dialog's real state.
        	mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					mDialog = null;
				}
			});	
        	
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.neitui_main, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.setContentView(view,params);
            mDialog.show();
            
            //DisplayMetrics用于得到手机屏幕分辨率
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay() .getMetrics(dm);
            //设置Dialog大小
            int screenWidthDip=(int) (Math.max(dm.widthPixels, dm.heightPixels) / dm.density);
            int screenHeightDip=(int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
            // mContext must be an Activity for the metrics lookup above. Width uses the longer
            // screen side and height the shorter, so the dialog is sized as landscape in any
            // rotation: 1080x1920 px at density 3 gives 640x360 dip, and the window becomes
            // 580x300 dip converted to pixels.
            int w = InsertAD.dip2px(mContext, screenWidthDip-60);  // 减去边框的宽度
			int h = InsertAD.dip2px(mContext, screenHeightDip-60);	
			 ListView listView =  (ListView) view.findViewById(R.id.neitui_list);
		     listView.setAdapter(newStoreAdapter());
		     listView.setOnItemClickListener(onItemClickListener);
			mDialog.getWindow().setLayout(w,h); 
	        Button close =  (Button) view.findViewById(R.id.neitui_close);
	        close.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					if(mDialog!=null){
						mDialog.dismiss();
						mDialog = null;
					} 
				}
			});
		}
	}

	public AdapterView.OnItemClickListener  getOnItemClickListener(){ 
		return onItemClickListener;
	}
 
	/**
	 * The one-argument form records the click as a hot_app_click event.
	 */
	public void   jump2PlayStore(String appHref){
		jump2PlayStore(appHref,true);
	}
    
	/**
	 * 跳转到 Play Store 中该应用的页面
	 * @param href
	 * @param sourceIsHotapp
	 */
	void  jump2PlayStore(String href,boolean  sourceIsHotapp){
		 
		// Installed packages get only a toast. Otherwise the market URI is opened, and the stats
		// event is sent only after startActivity returns, so a missing store app logs no event.
		if(isAppInstalled(mContext,href)){    //如果已经安装的app，则显示提示
			Toast.makeText(mContext, "The App has been installed.", Toast.LENGTH_SHORT). show();
		}else{
			try{    
				 Uri uri = Uri.parse("market://details?id=" + href);
				 mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));  
				if (sourceIsHotapp)	 {
					StatService.onEvent(mContext, "hot_app_click", href, 1);
				}else{
					StatService.onEvent(mContext, "jump_button_click", href, 1);
				}
			}catch(ActivityNotFoundException anfe){  
			     Log.e(TAG, "Could not launch Play Store");   
				 Toast.makeText(mContext, "Could not launch Play Store!", Toast.LENGTH_SHORT). show();
			} 
		}
	}
	private boolean  isAppInstalled( Context context,  String  packageName) {  
	         PackageManager    packageManager =  context.getPackageManager();  
	         boolean   app_installed;  
	         try {  
	             // getPackageInfo throws NameNotFoundException when the package is absent, which
	             // is the only signal used here.
	             packageManager.getPackageInfo(packageName,  PackageManager.GET_ACTIVITIES);  
	             app_installed =  true;  
	         }  catch  ( PackageManager.NameNotFoundException e) {  
	             app_installed =  false;  
	         }  
	        return  app_installed;  
	}  
   /**
    * 将下载图标转换为本地路径
    * @param http
    * @return
    */
	private static String  myLocalPath(String http){
		String outName = "";
		String[] ary = http.split("/");
		if(ary.length>1){
			outName = ary[ary.length-1];
		}
		// Clearing "." and ".." keeps the result a plain name inside the files directory.
		if(outName.equals(".") || outName.equals("..")){
			outName = "";
		}
		   outName = s_AppDataPath + "/" +  outName;
		   Log.d("image_path", http + "-->" + outName);
		return outName;
	}
	
	public boolean  isAppBonused(String  appPkt){  
		if(mPreferences!=null &&appPkt!=null){
			// Only a stored value above zero counts as bonused, and a missing key reads as -1. The
			// error log also fires when the package name is null.
			int bonus = mPreferences.getInt(appPkt, -1);
		   if(bonus>0){
			   return true;
		   } 
		}else{
			Log.e(TAG, "no mPreferences");
		}
		return  false;
	}
	
    /**
     * 得到push列表中一个程序
     * 
     */
	public  void  getMyHotRandomApp(){
		
		int  size = mPushAppList.size();
		String appPkt =null;
		String  pickedPkt = null;
		if(size<=0){
			 Toast.makeText(mContext, "List is empty",Toast.LENGTH_LONG).show();
		}else {
			Random  r   =   new  Random();
			 int  no = r.nextInt(size);
			if(no>=size){
				no = size-1;
			} 
		    appPkt = mContext.getPackageName(); 
			pickedPkt = mPushAppList.get(no).packet;
            // If the random pick is this app, the next index is used instead, wrapping to 0 at the
            // end.
            if(appPkt.equals(pickedPkt)){
            	 no++;
            	 if(no>=size){
            		 no = 0;
                 }
				pickedPkt = mPushAppList.get(no).packet;
            }
			boolean goToPlayStore = false;
			// The bonus check reads the flag stored under this app's own package name; when it is
			// set, the store page opened is this app's own, not the picked one.
			if(!pickedPkt.equals(appPkt)){
				if(this.isAppBonused(appPkt)){
					jump2PlayStore(appPkt);  // 跳转到本应用
					goToPlayStore = true;
				}else{
					jump2PlayStore(pickedPkt);
					goToPlayStore = true;
				}
			} 
			// Reached only when the pick still equals this app, e.g. a one-entry list holding just
			// this app: index 0 wraps back to 0, and the fallback opens that same first entry,
			// which jump2PlayStore reports as installed.
			if(!goToPlayStore){
				if(mPushAppList.size()>0){
					pickedPkt = mPushAppList.get(0).packet;	//随机得不到则取第一个程序						
					jump2PlayStore(pickedPkt);
				}else{
					jump2PlayStore(appPkt);
				}
			}
		}
	}
	
	 /**
     * 得到push列表中第一个程序
     */
	public  PushApp  GetMyfirstAppInList(){
		PushApp pushApp = null;  
		int  size = mPushAppList.size();
		if(size<=0){
		}else{ 			 		
			pushApp = mPushAppList.get(0);
			// Package match ignores case. An empty list returns null, and a one-entry list holding
			// only this app still returns that entry.
			if((pushApp.packet!=null)&&(pushApp.packet.equalsIgnoreCase(mContext.getPackageName()))){
				if(size>1){
					pushApp = mPushAppList.get(1);
				}
			}
		}
		return pushApp;
	}
	

 	   
}
