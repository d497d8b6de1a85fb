/*
 * Tests the install reward. When a package-added broadcast names an app from the hot-app list, the
 * game is told its reward once. The reward counts live in the "install_reward" preferences and
 * drop to 0 once the game confirms them. A count still unclaimed at resume is told again after a
 * five-second delay. A separate test checks that the install referrer gets logged.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class InstallRewardTest extends AppTestBase {
    /**
     * The message the game receives for the 50-diamond reward of the listed app.
     */
    private static final String TOLD = "payListener.notifyRewardInstallSuccess(diamond:50)";

    private SharedPreferences rewards() {
        return activity.getSharedPreferences("install_reward", Context.MODE_PRIVATE);
    }

    @Test
    public void installOfAListedAppRewardsItsBonusOnce() {
        // from target 24 on, Android refuses world-writable preferences
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        // The rewarded package has to be in the hot-app list, which this launch waits for.
        launchWithHotApps();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dratavik.PixelJumper"));
        // as the system delivers it: to the receiver the manifest declares for it
        added.setClassName(activity, activity.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        activity.sendBroadcast(added);
        // The broadcast is handled asynchronously, so this polls until the message is logged.
        waitForMessage("UnityPlayer", TOLD);
        activity.unityNotifyReceivedInstallRewardSuccess("diamond:50");
        idle();
        assertEquals("You have got 50 diamonds", ShadowToast.getTextOfLatestToast());
        // After confirmation the count stays in place at 0. The default of -1 distinguishes a key
        // set to 0 from a missing one.
        assertEquals(0, rewards().getInt("diamond", -1));

        // A second install of the same package changes nothing, and the game has still been told
        // only once.
        activity.sendBroadcast(added);
        idle();
        assertEquals(0, rewards().getInt("diamond", -1));
        assertEquals(1, java.util.Collections.frequency(told(), TOLD));
    }

    @Test
    public void unreceivedRewardIsToldFiveSecondsAfterResume() {
        launch();
        // Stores an unclaimed reward directly, as if the game had never confirmed it.
        rewards().edit().putInt("diamond", 50).commit();
        controller.pause().resume();
        assertFalse(told().contains(TOLD));
        // Moves the looper's clock forward by five seconds so the delayed message runs. Before
        // that, the game has not been told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(told().contains(TOLD));
    }

    @Test
    public void referrerIsLogged() {
        launch();
        // Sent implicitly, so it reaches whatever receiver the manifest registers for this action.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        idle();
        assertTrue(messages("ReferrerReceiver").contains("Referrer is: utm_source=test"));
    }
}
