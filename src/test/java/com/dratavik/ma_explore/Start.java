package com.dratavik.ma_explore;

import org.junit.Test;

/**
 * The README's start: MainActivity under Robolectric with the push server on this machine; the
 * engine's part is played with a few of the game's calls, and what the game was told is printed.
 */
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("push server: " + TestServer.BASE);
        launchWithHotApps();
        waitForMessage("UnityPlayer", "LoginReward.notifyReward(1)");
        System.out.println("hot app: " + activity.getAppPushMain().GetMyfirstAppInList().name
                + ", icon " + activity.unityGetHotAppIconPath());
        activity.unityUpdateRank(120);
        activity.unityUpdateRank(120);
        activity.unityShowRank();
        activity.addReward(30);
        activity.unitShowUnityAD(MainActivity.PLAY_VIDEO_FOR_COINS);
        activity.unityShowPay("coins");
        idle();
        java.util.List<com.google.android.gms.games.leaderboard.LeaderboardScore> top =
                (java.util.List<com.google.android.gms.games.leaderboard.LeaderboardScore>) get(activity, "mLeaderboardScores");
        System.out.println("leaderboard submitted, top score: " + top.get(0).getRawScore());
        System.out.println("the game was told:");
        for (String message : told()) {
            System.out.println("  " + message);
        }
    }
}
