/*
 * Tests the Google Play Games leaderboard flow. The first rank update while signed out leads to
 * sign-in, and later updates submit scores. unityShowRank opens the leaderboards screen for a
 * result. A RECONNECT_REQUIRED result from that screen signs the client out. The second test
 * drives Client on its own and records its callbacks through a dynamic proxy.
 */
package com.dratavik.ma_explore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dratavik.ma_explore.googlegames.Client;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaderboardTest extends AppTestBase {

    @Test
    public void signsInFirstThenSubmitsAndShowsTheLeaderboards() throws Exception {
        launch();
        // Reads the activity's private client so sign-in state can be checked.
        Client client = (Client) get(activity, "mClient");
        activity.unityUpdateRank(10);
        idle();
        assertTrue(client.isSignedIn());
        // These calls come after sign-in. The list checked below holds one score of 10.
        activity.unityUpdateRank(10);
        activity.unityUpdateLevel(3);
        activity.unityUpdateTotalRank(99);
        activity.unityShowRank();
        idle();
        // The screen is started for a result, so the intent is taken from the for-result queue and
        // used to deliver a result back.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen.getAction());
        List<LeaderboardScore> scores = (List<LeaderboardScore>) get(activity, "mLeaderboardScores");
        assertEquals(1, scores.size());
        assertEquals(10, scores.get(0).getRawScore());

        // the player signed out on the leaderboards screen
        shadowOf(activity).receiveResult(screen, GamesClient.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(client.isSignedIn());
    }

    @Test
    public void clientReportsEachOutcomeAndKeepsTheSessionAcrossStops() {
        launch();
        final List<String> calls = new ArrayList<String>();
        Client client = new Client();
        client.onCreate(activity);
        // The proxy records each callback as its name plus Arrays.toString of its arguments, for
        // example "onSubmitScoreFailed[5]". The ternary returns null either way, which is what the
        // void callbacks need.
        client.setClientCallBack((Client.ClientCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Client.ClientCallBack.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null));
        client.onStart();
        assertFalse(client.isSignedIn());
        // Submitted while signed out, so this fails.
        client.submitScore(5);
        client.beginUserInitiatedSignIn();
        // Stopping and starting again keeps the session, so the level submitted next succeeds. Its
        // success is reported through onSubmitScoreSucceeded.
        client.onStop();
        client.onStart();
        client.submitLevel(6);
        assertEquals(Arrays.asList("onSubmitScoreFailed[5]", "onSignInSucceeded", "onSubmitScoreSucceeded[6]"), calls);
    }
}
