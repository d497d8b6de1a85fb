/*
 * Hosts the Unity game and bridges it to Android services: banner, interstitial and video ads,
 * in-app billing, Google Play Games leaderboards, an offer wall, cross-promoted apps, analytics
 * events, a daily login reward and an install reward. Game scripts call the public methods, and
 * most of them post a Runnable to mHandler so the work runs on the main thread. Results go back to
 * the game through UnityPlayer.UnitySendMessage to named game objects. onCreate builds every
 * helper, and the later lifecycle callbacks forward to them, so onCreate must run before any of
 * them. The login reward runs as a chain: onResume calls chkLoginReward, which runs NetTimeTask,
 * then LoginCheckTask, then loginListener, and the fetched time stays in netTime for
 * UnityNotifyReceivedAward.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.dratavik.SuperPixelAdventurer.R;
import com.dratavik.ad.BarADAdmob;
import com.dratavik.ad.IBarAD;
import com.dratavik.ad.IInterstitialAdManager;
import com.dratavik.ad.IOffersWall;
import com.dratavik.ad.OffersWallTapjoy;
import com.dratavik.ad.PushAppAppManager;
import com.dratavik.apppush.AppPushMain;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.ma_explore.billing.Billing;
import com.dratavik.ma_explore.googlegames.Client;
import com.dratavik.tool.ImagePathUtil;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Methods prefixed with unity are the entry points the game calls. Most of them return at once and
 * do their work later on the handler's thread.
 */
public class MainActivity extends UnityPlayerActivity {

    protected static final boolean ENABLE_IAP = true;
    public static boolean DEBUG = false;
    public static boolean DEBUG_SENCE = false;
    public static boolean DEBUG_LEVEL = false;
    public static boolean DEBUG_DIAMOND = false;
    public static final String TAG = "MainActivity";
    private static final boolean IS_IN_CHINA = false;
    private boolean alreadyShowFullAD;

    /**
     * The what code of the delayed install-reward check. onResume schedules it and onPause removes
     * it.
     */
    private static final int MSG_CHECK_INSTALL_REWARD = 10000;
    private static final boolean SUPPORT_FACEBOOK_LIKE_BUTTON = false;
    /**
     * Created in onCreate. onStart, onStop, onResume, onPause, onBackPressed and onDestroy call it
     * without a null check, so they rely on onCreate having run.
     */
    private IInterstitialAdManager mInterstitialAd;

    /**
     * Reassigned on every onCreate, so it holds the most recently created instance of this
     * activity.
     */
    public static Activity sActivity;

    Billing mBilling;
    private Client mClient;
    /**
     * Replaced by the leaderboard callback while holding the activity's monitor.
     */
    private ArrayList<LeaderboardScore> mLeaderboardScores;
    private IOffersWall mOffersWall;

    public AppPushMain getAppPushMain() {
        return mAppPushMain;
    }

    public static Activity getInstance() {
        return sActivity;
    }

    private IBarAD mBarAD;
    private Dialog mDialog = null;
    /**
     * Stays -1 until a network time arrives. UnityNotifyReceivedAward refuses to record an award
     * while it is negative.
     */
    private long netTime = -1;

    /**
     * One of the PLAY_VIDEO_FOR_* values. unitShowUnityAD sets it, and the video listener reads it
     * to choose what to report to the game.
     */
    private int playVideoReason = PLAY_VIDEO_FOR_JOY;
    /**
     * Built without a Looper, so it binds to the thread that constructs the activity.
     * dispatchMessage calls super first so posted Runnables still run. Those carry what 0 and fall
     * into the default branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_INSTALL_REWARD:
                    checkInstallReward();
                    break;
                default:
                    break;
            }
        }
    };
    AppPushMain mAppPushMain;
    PowerManager.WakeLock mWakeLock = null;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
     */
    public static long ONE_DAY_TIME_IN_MS = 1000 * 60 * 60 * 24;
    public static String TIME_URL_BAIDU = "http://www.baidu.com";
    public static String TIME_URL_GOOGLE = "http://www.google.com";

    /**
     * Kept in a field so the asynchronous callbacks can log which URL they used.
     * chkLoginRewardRetry overwrites it.
     */
    private String timeUrl;

    /**
     * showSuccessToast carries state from onVideoCompleted to the onHide of the same video.
     */
    private IUnityAdsListener mUnityListener = new IUnityAdsListener() {
        private boolean showSuccessToast = false;

        @Override
        public void onVideoStarted() {
            // Cleared at the start of every video so a flag from an earlier video cannot produce a
            // toast.
            showSuccessToast = false;
            if (DEBUG) {
                Log.d(TAG, "unityad: onVideoStarted");
            }
        }

        @Override
        public void onVideoCompleted(String itemKey, boolean skipped) {
            if (DEBUG) {
                Log.d(TAG, "unityad: onVideoCompleted : " + itemKey + " skipped : " + skipped);
            }
            // A finished coin video sends "coin:200" and arms the toast. A finished video for any
            // other reason sends the reason number, for example "2" for PLAY_VIDEO_FOR_COINS_X3. A
            // skipped video sends the fail message with the reason, for example "-1" when the
            // reason was left at PLAY_VIDEO_FOR_JOY.
            if (!skipped) {
                if (playVideoReason == PLAY_VIDEO_FOR_COINS) {
                    UnityPlayer.UnitySendMessage("VideoAD", "androidNotifyPlayVideoSucess", "coin:200");
                    showSuccessToast = true;
                } else {
                    UnityPlayer.UnitySendMessage("VideoAD", "androidNotifyPlayVideoSucess", "" + playVideoReason);
                }
            } else {
                UnityPlayer.UnitySendMessage("VideoAD", "androidNotifyPlayVideoFail", "" + playVideoReason);
            }
        }

        @Override
        public void onShow() {
            if (DEBUG) {
                Log.d(TAG, "unityad: onShow : ");
            }
        }

        @Override
        public void onHide() {
            if (DEBUG) {
                Log.d(TAG, "unityad: onHide : ");
            }
            // The toast appears only after the ad view hides. The flag is cleared first, so each
            // successful coin video shows it once.
            if (showSuccessToast) {
                showSuccessToast = false;
                Toast.makeText(getApplicationContext(), "You have got 500 coins!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFetchFailed() {
            Log.d(TAG, "unityad: onFetchFailed : ");
        }

        @Override
        public void onFetchCompleted() {
            Log.d(TAG, "unityad: onFetchCompleted : ");
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast re-reads the stored
     * bonus.
     */
    private class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) {
                Log.d(TAG, "InstallReceiver onReceive come");
            }
            checkInstallReward();
        }
    }

    /**
     * Reads "diamond" from the "install_reward" preferences, defaulting to 0. A positive value
     * such as 30 is sent as "diamond:30". The value is not cleared here, so it is re-sent on every
     * resume and broadcast until unityNotifyReceivedInstallRewardSuccess resets it to 0.
     */
    private void checkInstallReward() {
        SharedPreferences prefs = getSharedPreferences("install_reward", Context.MODE_PRIVATE);
        int bonus = prefs.getInt("diamond", 0);
        if (bonus > 0) {
            UnityPlayer.UnitySendMessage("payListener", "notifyRewardInstallSuccess", "diamond:" + bonus);
        }
        if (DEBUG) {
            Log.d(TAG, "checkInstallReward with diamond:" + bonus);
        }
    }

    InstallReceiver mReceiver;

    /**
     * The receiver is kept in mReceiver so unregisterInstallReceiver can pass the same instance.
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so this
     * must run first.
     */
    void registerInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dratavik.install.reward");
        mReceiver = new InstallReceiver();
        registerReceiver(mReceiver, intentFilter);
    }

    void unregisterInstallReceiver() {
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // superclass sets itself up.
        sActivity = this;
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.i(TAG, "-----------> onCreate");
        }

        registerInstallReceiver();

        // The lock keeps the screen bright. It is acquired here, released in onStop and
        // re-acquired in onStart, so it is held only while the activity is visible.
        PowerManager pm = (PowerManager) super.getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wlwx");
        mWakeLock.acquire();
        // Of the Play Games callbacks, only the leaderboard result is kept. The other outcomes are
        // ignored.
        mClient = new Client();
        mClient.onCreate(this);
        mClient.setClientCallBack(new Client.ClientCallBack() {
            @Override
            public void onSignInSucceeded() {

            }

            @Override
            public void onSignInFailed() {

            }

            @Override
            public void onRequestLeaderboards(ArrayList<LeaderboardScore> result) {
                synchronized (MainActivity.this) {
                    mLeaderboardScores = result;
                }
            }

            @Override
            public void onSubmitScoreSucceeded(int score) {

            }

            @Override
            public void onSubmitScoreFailed(int score) {

            }

            @Override
            public void onUnlockSucceeded(String achievement) {

            }

            @Override
            public void onUnlockFailed(String achievement) {

            }
        });

        // Starts the push service with the value that Utils.getMetaValue returns for the key
        // "api_key".
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(this, "api_key"));

        // The banner, interstitial and offer-wall helpers are created once here. Every later
        // lifecycle callback forwards to them.
        mInterstitialAd = new IInterstitialAdManager(this);
        mInterstitialAd.initInterstitialAd(this);

        mBarAD = new BarADAdmob();
        mBarAD.initBanner(this);
        mOffersWall = new OffersWallTapjoy(this);

        StatService.setOn(this, 1);
        mBilling = new Billing();
        mBilling.onCreate(this);

        // Debug and test modes are turned on only when DEBUG is set.
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", mUnityListener);
        if (DEBUG) {
            UnityAds.setDebugMode(true);
            UnityAds.setTestMode(true);
        }

        // Loads the cross-promotion list. Later methods pick its first app for the hot-app icon,
        // the insert ad and the Play Store jump.
        mAppPushMain = PushAppAppManager.getInstance(this).getAppPushMain();
        mAppPushMain.load();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, which has already acquired the lock. Wake locks are reference
        // counted by default, so a second acquire would need a second release. The isHeld check
        // avoids that.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        mClient.onStart();
        mInterstitialAd.onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released only when held, so the lock's count never drops below zero.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mClient.onStop();
        mInterstitialAd.onStop(this);

    }

    /**
     * Records one "button_click" event with the button name as its label.
     */
    public void unityButtonClick(final String name) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                StatService.onEvent(MainActivity.this, "button_click", name, 1);
            }
        });
    }

    /**
     * Builds a tag such as "zh-CN" or "en-US". A locale with no country gives "en-".
     */
    public String getLocaleLanguage() {
        Locale l = Locale.getDefault();
        return String.format("%s-%s", l.getLanguage(), l.getCountry());
    }

    public void unityLog(String logString) {
        if (DEBUG) {
            Log.e(TAG, logString);
        }
    }

    /**
     * The three score methods share one rule. If the player is not signed in, they start sign-in
     * and drop the value. A value is submitted only when the call comes while signed in.
     */
    public void unityUpdateTotalRank(final int total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClient.isSignedIn()) {
                    mClient.beginUserInitiatedSignIn();
                } else {
                    mClient.submitTotalScore(total);
                }
            }
        });
    }

    public void unityUpdateLevel(final int level) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClient.isSignedIn()) {
                    mClient.beginUserInitiatedSignIn();
                } else {
                    mClient.submitLevel(level);
                }
            }
        });
    }

    public void unityUpdateRank(final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClient.isSignedIn()) {
                    mClient.beginUserInitiatedSignIn();
                } else {
                    mClient.submitScore(count);
                }
            }
        });
    }

    /**
     * The leaderboard result arrives later in onRequestLeaderboards and is stored in
     * mLeaderboardScores.
     */
    public void unityShowRank() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClient.isSignedIn()) {
                    mClient.beginUserInitiatedSignIn();
                } else {
                    mClient.requestLeaderboards();
                }
            }
        });
    }

    public void unityShowHotApps() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppPushMain.showActivityUI();
            }
        });
    }

    public void unitySetAdmobId(String bannerId, String InterId) {
    }

    public void unitySetDianjinId(String dianId) {
    }

    public void unitySetTapjoyId(String appId, String appKey, String curId) {
    }

    public void logUnity(String log) {
        if (DEBUG) {
            Log.i(TAG, "logUnity log : " + log);
        }
    }

    /**
     * Reads the remote setting directly, without the handler, so the game gets the answer
     * synchronously.
     */
    public boolean unityIsChrist() {
        return PushAppAppManager.sRemoteSettings.is_important_holiday;
    }

    /**
     * Shows an interstitial, then finishes the activity. Both steps happen on the handler's
     * thread.
     */
    public void unityBack() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AppBrain.getAds().showInterstitial(getApplicationContext());
                MainActivity.this.finish();
            }
        });
    }

    /**
     * The mDialog null check means repeated calls show only one dialog. Every way of closing the
     * dialog sets mDialog back to null, so a later call can show it again.
     */
    public void unityAskBack() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.back_message);
                    builder.setTitle(R.string.back_title);
                    builder.setPositiveButton(R.string.back_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mDialog = null;
                            AppBrain.getAds().showInterstitial(getApplicationContext());
                            MainActivity.this.finish();
                        }
                    });
                    // The market URI opens the store listing for this package. Without a store
                    // app, ActivityNotFoundException is caught and a toast is shown.
                    builder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(MainActivity.this, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.back_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mDialog = null;
                        }
                    });

                    // The dismiss listener clears mDialog in the cases the buttons don't, such as
                    // the Rate button or the back key. AlertDialog buttons dismiss the dialog
                    // after their click handler runs.
                    mDialog = builder.create();
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mDialog = null;
                        }
                    });
                    mDialog.show();
                }
            }
        });
    }

    public void showFloatView() {
    }

    public void hideFloatView() {
    }

    /**
     * The default reason, reported when no other reason has been set.
     */
    public static int PLAY_VIDEO_FOR_JOY = -1;

    public static int PLAY_VIDEO_FOR_SAME_ME = 0;
    public static int PLAY_VIDEO_FOR_COINS = 1;
    public static int PLAY_VIDEO_FOR_COINS_X3 = 2;

    /**
     * Posted, so the game may call it from any thread. The null check lets a call that is queued
     * after onDestroy do nothing.
     */
    public void showBanner() {
        if (DEBUG) {
            Log.i(TAG, "-----------> showBanner");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBarAD != null) {
                    mBarAD.showBanner(MainActivity.this);
                }
            }
        });
    }

    public void hideBanner() {
        if (DEBUG) {
            Log.i(TAG, "-----------> hideBanner");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBarAD != null) {
                    mBarAD.hideBanner(MainActivity.this);
                }
            }
        });
    }

    public void showInter() {
        if (DEBUG) {
            Log.i(TAG, "-----------> showInter");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.showInterstitialAd(MainActivity.this);
                }

            }
        });
    }

    public void hideInter() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.hideInterstitialAd(MainActivity.this);
                }
            }
        });
    }

    public void showFullAD() {
    }

    public void hideFullAD() {
    }

    /**
     * Sends "0" to the state listener on tk2dCamera. onResume calls it every time the activity
     * comes back.
     */
    public void backToGame() {
        if (DEBUG) {
            Log.i(TAG, "-----------> backToGame");
        }

        UnityPlayer.UnitySendMessage("tk2dCamera", "payPlatformStateListener", "0");
    }
    // Unity IAP

    public static final String SKU_TEST = "android.test.purchased";

    /**
     * The network check only shows a warning. The store UI opens either way.
     */
    public void unityShowBuyUI() {
        if (DEBUG) {
            Log.i(TAG, "-----------> showBuyUI");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isNetAvilable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "Please check your Network!", Toast.LENGTH_SHORT).show();
                }

                new StoreUI(MainActivity.this, mBilling).showStore();
            }
        });
    }

    /**
     * Builds a new StoreUI for each purchase but shares the one mBilling.
     */
    public void unityShowPay(final String sku) {
        if (DEBUG) {
            Log.i(TAG, "-----------> showPay");
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isNetAvilable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "Please check your Network!", Toast.LENGTH_SHORT).show();
                }

                new StoreUI(MainActivity.this, mBilling).buyProduct(sku);
            }
        });
    }

    /**
     * The ids are split on commas without trimming. "gem_a,gem_b" becomes [gem_a, gem_b,
     * android.test.purchased]. "a, b" keeps the leading space in " b". An empty string yields [""]
     * plus the test SKU, and trailing commas add nothing.
     */
    public void unityInitStoreSetting(String idsStr) {
        if (DEBUG) {
            Log.i(TAG, "-----------> init store setting" + idsStr);
        }

        final List<String> idlist = new ArrayList<String>();
        String[] ids = idsStr.split(",");
        for (int i = 0; i < ids.length; i++) {
            if (DEBUG) {
                Log.i(TAG, "-----------> init ids[i]" + "-" + ids[i]);
            }

            idlist.add(ids[i]);
        }

        idlist.add(SKU_TEST);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isNetAvilable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "Please check your Network!", Toast.LENGTH_SHORT).show();
                }

                // The same list goes first to setSkulist and then to initSkuSetting.
                mBilling.setSkulist(idlist);
                mBilling.initSkuSetting(idlist);
            }
        });
    }

    /**
     * Unlike most entry points, the offer-wall calls run directly on the caller's thread, not
     * through the handler.
     */
    public void addReward(final int count) {
        if (mOffersWall != null) {
            mOffersWall.addReward(this, count);
        }
    }

    public void getBalance() {
        if (mOffersWall != null) {
            mOffersWall.getBalance(this);
        }
    }

    public void consume(final int count) {
        if (mOffersWall != null) {
            mOffersWall.consume(this, count);
        }
    }

    /**
     * The order of steps: resume the helpers, tell the game it is back, resume stats, query Play
     * services, start the login-reward check when online, push the debug flags, set the revive
     * option, give Unity Ads this activity, then schedule the install-reward check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mOffersWall != null) {
            mOffersWall.onResume(this);
        }

        if (mBarAD != null) {
            mBarAD.resume();
        }

        backToGame();

        StatService.onResume(this);

        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (isNetAvilable(this)) {
            chkLoginReward();
        }

        if (DEBUG) {
            UnityPlayer.UnitySendMessage("tk2dCamera", "notifyDebug", "true");
        }
        if (DEBUG_LEVEL) {
            UnityPlayer.UnitySendMessage("tk2dCamera", "notifyLevelDebug", "true");
        }
        if (DEBUG_SENCE) {
            UnityPlayer.UnitySendMessage("tk2dCamera", "notifySceneDebug", "true");
        }
        if (DEBUG_DIAMOND) {
            UnityPlayer.UnitySendMessage("tk2dCamera", "notifyDiamondDebug", "true");
        }

        notifyUnitySetReviveNoLeaveLevel("true");

        UnityAds.changeActivity(this);

        // Fires after 5000 ms. onPause removes it, so it runs only if the activity stays resumed
        // for five seconds.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_INSTALL_REWARD, 5000);
        mInterstitialAd.onResume(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mInterstitialAd.onBackPressed(this);
    }

    /**
     * Uses the Baidu URL only when the locale tag is exactly "zh-CN", and the Google URL
     * otherwise. In DEBUG builds the callback replaces the fetched time with the device clock.
     */
    void chkLoginReward() {
        timeUrl = TIME_URL_BAIDU;
        String lang = getLocaleLanguage();
        if (!"zh-CN".equals(lang)) {
            timeUrl = TIME_URL_GOOGLE;
        }

        NetTimeTask task = new NetTimeTask(new ITimeGetListener() {

            @Override
            public void curNetTime(long time) {
                if (DEBUG) {
                    time = Calendar.getInstance().getTimeInMillis();
                }

                // -1 means the fetch failed. A stat event records the URL and the network state. A
                // single retry runs only if the network still looks available. Otherwise nothing
                // further happens.
                if (time == -1) {
                    boolean netok = isNetAvilable(getApplicationContext());

                    StatService.onEvent(MainActivity.this, "login_reward",
                            "NetTimeTask fail: " + timeUrl + ",isNetAvilable = " + netok, 1);
                    if (netok) {
                        chkLoginRewardRetry();
                    }
                    return;
                }
                // Stored before LoginCheckTask starts, so UnityNotifyReceivedAward can later
                // record the award against this same time.
                netTime = time;

                Log.i(TAG, "netTime from " + timeUrl + "  is  " + new Date(netTime));
                StatService.onEvent(MainActivity.this, "login_reward",
                        "NetTimeTask ok: " + timeUrl, 1);

                LoginCheckTask t = new LoginCheckTask(MainActivity.this);
                t.setLoginCheckTaskCompleteListener(loginListener);
                t.execute(netTime);
            }
        });

        task.execute(timeUrl);

    }

    /**
     * The retry always uses the Baidu URL and never retries again. Unlike the first attempt, it
     * stores the result and starts LoginCheckTask even when the time is negative. It only logs a
     * fail event first.
     */
    void chkLoginRewardRetry() {
        timeUrl = TIME_URL_BAIDU;
        NetTimeTask task = new NetTimeTask(new ITimeGetListener() {

            @Override
            public void curNetTime(long time) {
                if (DEBUG) {
                    time = Calendar.getInstance().getTimeInMillis();
                }
                netTime = time;
                if (netTime < 0) {
                    StatService.onEvent(MainActivity.this, "login_reward",
                            "fail:" + timeUrl + "retary", 1);
                }

                Log.i(TAG, "retry netTime from  " + timeUrl + " is " + new Date(netTime));
                LoginCheckTask t = new LoginCheckTask(MainActivity.this);
                t.setLoginCheckTaskCompleteListener(loginListener);
                t.execute(netTime);
            }
        });

        task.execute(timeUrl);
    }

    /**
     * A null day means there is no reward to report. Any other value goes to the game unchanged.
     */
    private LoginCheckTask.ILoginCheckTaskCompleteListener loginListener =
            new LoginCheckTask.ILoginCheckTaskCompleteListener() {
                @Override
                public void onComplete(String day) {
                    if (day != null) {
                        UnityPlayer.UnitySendMessage("LoginReward", "notifyReward", day);
                    }
                }
            };

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the pending install-reward check that onResume scheduled.
        mHandler.removeMessages(MSG_CHECK_INSTALL_REWARD);

        if (mOffersWall != null) {
            mOffersWall.onPause(this);
        }

        if (mBarAD != null) {
            mBarAD.pause();
        }

        StatService.onPause(this);
        mInterstitialAd.onPause(this);
    }

    /**
     * Every result goes to both the Play Games client and billing, in that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mClient != null) {
            mClient.onActivityResult(requestCode, resultCode, data);
        }

        if (mBilling != null) {
            mBilling.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The wake lock and billing fields are set to null after release, so a repeated cleanup skips
     * them. The receiver must still be registered from onCreate here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
        unregisterInstallReceiver();
        if (mBilling != null) {
            mBilling.onDestroy();
            mBilling = null;
        }
        if (DEBUG) {
            Log.i(TAG, "-----------> onDestroy");
        }

        if (mOffersWall != null) {
            mOffersWall.onDestroy(this);
        }

        if (mBarAD != null) {
            mBarAD.destroy();
        }
        mInterstitialAd.onDestroy(this);
    }

    /**
     * Runs on the caller's thread. It does nothing until a successful time fetch has made netTime
     * non-negative. Then it opens the login database, records the award at netTime and closes it
     * again.
     */
    public void UnityNotifyReceivedAward() {
        if (netTime < 0) {
            if (DEBUG)
                Log.d(TAG, "UnityNotifyReceivedAward but netTime < 0, netTime = " + netTime);
            return;
        }
        LoginDbAdapter loginDbAdapter = new LoginDbAdapter(this).open();
        if (loginDbAdapter != null) {
            int ret = loginDbAdapter.receiveAward(netTime);
            loginDbAdapter.close();
            if(DEBUG) Log.d(TAG, " receiveAward  of " + new Date(netTime) + "  return " + ret);
        }
    }

    public void unityNotidyFeecbookShared() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                StatService.onEvent(MainActivity.this, "share_me", "facebook", 1);
            }
        });
    }

    public void unityShowToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The value gets the package name appended. "win" becomes "win : " followed by the package
     * name.
     */
    public void unityPostStat(final String key, final String value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                StatService.onEvent(MainActivity.this, key, value + " : " + getPackageName());
            }
        });
    }

    public void unityShowAppWall() {
    }

    /**
     * getPackageInfo throws when the package is absent. Any exception yields false.
     */
    public boolean unityIsTwitterAvilable() {
        final String twitterPackage = "com.twitter.android";
        boolean twitterInstalled = false;

        try {
            getPackageManager().getPackageInfo(twitterPackage, 0);
            twitterInstalled = true;
        } catch (Exception e) {
        }
        return twitterInstalled;
    }

    /**
     * Starts the profile screen by explicit component. If the activity can't start, the exception
     * is caught and printed.
     */
    public void unitytwitterFellowMe() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
                i.putExtra("screen_name", "example_studio");
                try {
                    startActivity(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public boolean unityIsUnityAdReady() {
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    /**
     * The reason is set before showing, so the listener reports the matching reason. The reason is
     * updated even when no ad can be shown.
     */
    public void unitShowUnityAD(final int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVideoReason = reason;
                showUnityAD();
            }
        });
    }

    public void unitySelfInsertAdClick(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushAppProxy.PushApp app = getAppPushMain().GetMyfirstAppInList();
                if (app != null) {
                    mAppPushMain.jump2PlayStore(app.packet);
                }
            }
        });
    }

    /**
     * Returns the absolute path of the first promoted app's cached preview image. It returns null
     * when there is no app or the image file does not exist yet.
     */
    public String unityGetInsertAdImagePath() {
        String ret = null;
        PushAppProxy.PushApp app = getAppPushMain().GetMyfirstAppInList();
        if (app != null) {
            String http = app.image_prev;
            String pathOut = ImagePathUtil.localPathForHttpImage(this, http);
            File f = new File(pathOut);
            if (f.exists()) {
                ret = f.getAbsolutePath();
            }
        }
        Log.d(TAG, "unityGetInsertAdImagePath:" + ret);
        return ret;
    }

    public void unityAskAndroidShowSelfAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.showSelfAd(MainActivity.this);
            }
        });
    }

    public void unityRateMe(final int starNum) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    StatService.onEvent(MainActivity.this, "user_rate", "" + starNum);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void unityShareMe() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareDialog.showShareDialog(MainActivity.this);
            }
        });
    }

    public void unityShowLikeView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void unityHideLikeView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false.
     */
    public static boolean isNetAvilable(Context c) {
        ConnectivityManager cManager = (ConnectivityManager) c.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public void openOfferWall() {
        if (mOffersWall != null) {
            mOffersWall.showBuyUI(this);
        }
    }

    /**
     * Does nothing when no ad is ready. In that case no listener callback follows, so the game
     * hears nothing back.
     */
    public void showUnityAD() {
        if (UnityAds.canShow() && UnityAds.canShowAds()) {
            UnityAds.show();
        }
    }

    public boolean canShowUnityAD() {
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    public void unityOnMyOneHotApp() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PushAppProxy.PushApp app = mAppPushMain.GetMyfirstAppInList();
                if (app != null) {
                    mAppPushMain.jump2PlayStore(app.packet);
                }
            }
        });
    }

    /**
     * Maps the first promoted app's icon URL to its local cache path. It returns null when there
     * is no app or the file is missing.
     */
    public String unityGetHotAppIconPath() {
        PushAppProxy.PushApp item = mAppPushMain.GetMyfirstAppInList();
        if (item == null) {
            return null;
        }
        String http = item.icon;
        String path = ImagePathUtil.localPathForHttpImage(this, http);
        File f = new File(path);
        if (DEBUG) {
            Log.i(TAG, "==========>>  unityGetHotAppIconPath  : " + f.getPath());
        }

        if (f.exists()) {
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * onResume calls this with "true" on every resume.
     */
    void notifyUnitySetReviveNoLeaveLevel(String TrueOrFalse) {
        UnityPlayer.UnitySendMessage("tk2dCamera", "androidSetReviveNoLeaveLevel", TrueOrFalse);
    }

    public void unityOnMoreAppsEndOfLevels() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppPushMain.getMyHotRandomApp();
            }
        });
    }


    public void unityOnAmazonVideoEndOfLevels() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                StatService.onEvent(MainActivity.this, "play_video", "AmazonVideoEndOfLevels");
            }
        });
    }

    /**
     * commit writes the 0 synchronously, so the next checkInstallReward sends nothing. prop_num
     * must look like "diamond:30", which makes parts[1] "30". Input without a colon makes parts[1]
     * throw ArrayIndexOutOfBoundsException.
     */
    public void unityNotifyReceivedInstallRewardSuccess(final String prop_num) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences prefs = getSharedPreferences("install_reward", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("diamond", 0).commit();
                if (DEBUG) {
                    Log.d(TAG, " Received InstallRewardSuccess from unity ,clean");
                }

                String parts[] = prop_num.split(":");
                Toast.makeText(MainActivity.this, "You have got " + parts[1] + " diamonds", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both remote settings are read synchronously from PushAppAppManager.
     */
    boolean unityAlwaysShowBarAD() {
        return PushAppAppManager.sRemoteSettings.always_show_bar_ad;
    }

    int unityAdPercent() {
        return PushAppAppManager.sRemoteSettings.unityad_percent;
    }

    /**
     * Allows the update check on any network type. Any exception is swallowed.
     */
    void unityNotifyImReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UmengUpdateAgent.setUpdateOnlyWifi(false);
                    UmengUpdateAgent.update(MainActivity.this);
                } catch (Exception e) {
                    // Ignore
                }
            }
        });
    }

    public void updatePassedLevel(final int level) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                StatService.onEvent(MainActivity.this, "pass_level", level + " : " + getPackageName());
            }
        });

    }

    /**
     * Returns the manifest versionCode, or 0 when the package lookup fails.
     */
    public int getVersionNumber() {
        PackageManager packageManager = this.getPackageManager();
        int version = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
