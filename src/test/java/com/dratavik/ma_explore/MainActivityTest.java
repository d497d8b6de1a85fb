/*
 * Checks MainActivity's methods for the Unity game from end to end. Each test launches the
 * activity, then checks what was attached to the content view, the wake lock, logs under each
 * service's tag, messages to the game, toasts, dialogs and started intents. The lifecycle test
 * shows the wake lock released on stop and held again on restart, and "quit" told on destroy. The
 * offer wall test traces how the balance moves with each call.
 */
package com.dratavik.ma_explore;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    /**
     * The store link that both the rate call and the back dialog's neutral button open.
     */
    private static final String MARKET = "market://details?id=com.dratavik.SuperPixelAdventurer";

    private ViewGroup content() {
        // Child 0 is the UnityPlayer and child 1 the AdView banner, as the first test asserts.
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Test
    public void launchSetsEveryPartGoing() {
        // Waits for the hot-app work, so the push manager's startWork log is present.
        launchWithHotApps();
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
        assertTrue(content().getChildAt(1) instanceof AdView);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(messages("PushManager").contains("startWork your_push_api_key"));
        // The first Billing log entry is the setup result.
        assertTrue(messages("Billing").get(0).startsWith("setup: 3"));
        assertTrue(activity.canShowUnityAD());
        // The balance is told at launch, starting at 0.
        assertTrue(told().contains("payListener.notifyOffersWallBalance(0)"));
    }

    @Test
    public void lifecycleReachesTheEngineAndTheGame() {
        launch();
        // These come from setup's resume, before the test does anything.
        assertTrue(told().containsAll(asList("resume", "tk2dCamera.payPlatformStateListener(0)",
                "tk2dCamera.androidSetReviveNoLeaveLevel(true)")));
        controller.pause();
        assertTrue(told().contains("pause"));
        controller.stop();
        assertFalse("the screen may sleep behind other apps", ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.restart();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Back on the activity itself finishes it, without asking first.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
        assertTrue(told().contains("quit"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bannerShowsAndHides() {
        launch();
        View banner = content().getChildAt(1);
        activity.showBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.hideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(activity.unityAlwaysShowBarAD());
    }

    @Test
    public void videoAdTellsTheGameItsOutcome() throws Exception {
        launch();
        assertTrue(activity.unityIsUnityAdReady());
        // The game's message and the toast are asserted separately, each with its own amount.
        activity.unitShowUnityAD(MainActivity.PLAY_VIDEO_FOR_COINS);
        idle();
        assertTrue(told().contains("VideoAD.androidNotifyPlayVideoSucess(coin:200)"));
        assertEquals("You have got 500 coins!", ShadowToast.getTextOfLatestToast());
        activity.unitShowUnityAD(MainActivity.PLAY_VIDEO_FOR_SAME_ME);
        idle();
        assertTrue(told().contains("VideoAD.androidNotifyPlayVideoSucess(0)"));
        ((IUnityAdsListener) get(activity, "mUnityListener")).onVideoCompleted("video", true);
        assertTrue(told().contains("VideoAD.androidNotifyPlayVideoFail(0)"));
    }

    @Test
    public void askBackOffersRateCancelAndExit() {
        launch();
        activity.unityAskBack();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog is used for all three buttons. Neutral opens the store, negative closes
        // the dialog without finishing, and positive, on a second ask, finishes the activity and
        // shows the interstitial.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(MARKET, nextStarted().getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.unityAskBack();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(messages("AppBrain").contains("showInterstitial"));
    }

    @Test
    public void backFinishes() {
        launch();
        activity.unityBack();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAndTwitter() {
        launch();
        activity.unityRateMe(5);
        idle();
        assertEquals(MARKET, nextStarted().getDataString());
        assertTrue(messages("StatService").contains("user_rate: 5"));
        // Availability depends only on whether com.twitter.android is installed, which the shadow
        // package manager sets next.
        assertFalse(activity.unityIsTwitterAvilable());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        assertTrue(activity.unityIsTwitterAvilable());
        activity.unitytwitterFellowMe();
        idle();
        Intent follow = nextStarted();
        assertEquals("com.twitter.android.ProfileActivity", follow.getComponent().getClassName());
        assertEquals("example_studio", follow.getStringExtra("screen_name"));
    }

    @Test
    public void statsAreSent() {
        launch();
        activity.unityButtonClick("play");
        activity.unityPostStat("boss", "won");
        activity.updatePassedLevel(3);
        activity.unityNotidyFeecbookShared();
        activity.unityOnAmazonVideoEndOfLevels();
        idle();
        // Some events log "event: value" and others append " : " plus the package name.
        assertTrue(messages("StatService").containsAll(asList("button_click: play",
                "boss: won : com.dratavik.SuperPixelAdventurer", "pass_level: 3 : com.dratavik.SuperPixelAdventurer",
                "share_me: facebook", "play_video: AmazonVideoEndOfLevels")));
    }

    @Test
    public void offerWallKeepsTheBalance() {
        launch();
        activity.addReward(5);
        activity.consume(2);
        activity.getBalance();
        // Trace: 0 at launch, 5 after addReward(5), 3 after consume(2), and 3 again from
        // getBalance. Each call tells the balance once.
        assertEquals(asList("0", "5", "3", "3"), toldArgs("payListener.notifyOffersWallBalance"));
        activity.openOfferWall();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void infoForTheGame() {
        launch();
        // Robolectric's default locale gives "en-US".
        assertEquals("en-US", activity.getLocaleLanguage());
        assertEquals(1, activity.getVersionNumber());
        assertFalse(activity.unityIsChrist());
        assertEquals(100, activity.unityAdPercent());
        activity.unityShowToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckRuns() {
        launch();
        // This readiness call starts the update check, which logs its result.
        activity.unityNotifyImReady();
        idle();
        assertTrue(messages("UmengUpdateAgent").contains("update check (only wifi: false): no update"));
    }
}
