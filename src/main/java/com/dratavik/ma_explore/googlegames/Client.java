/*
 * Wraps a GamesClient that is created in onCreate and connected between onStart and onStop, and
 * forwards sign-in and score results to a ClientCallBack. The three submit methods post to the
 * rank, level and total leaderboards through one shared helper. requestLeaderboards opens the
 * leaderboards screen while also loading the rank board's top scores. onCreate must come before
 * any other call, and setClientCallBack before any result arrives, because the listeners call the
 * callback directly.
 */
package com.dratavik.ma_explore.googlegames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;

/**
 * The player's Play Games session: sign-in and the game's three leaderboards.
 */
public class Client {

    public interface ClientCallBack {
        void onSignInSucceeded();

        void onSignInFailed();

        void onRequestLeaderboards(ArrayList<LeaderboardScore> result);

        void onSubmitScoreSucceeded(int score);

        void onSubmitScoreFailed(int score);

        void onUnlockSucceeded(String achievement);

        void onUnlockFailed(String achievement);
    }

    private static final String TAG = "Client";
    // Placeholders: the ids the Play Console gives the game's leaderboards.
    public static final String LEADERBOARD_RANK = "LEADERBOARD_RANK_ID";
    public static final String LEADERBOARD_LEVEL = "LEADERBOARD_LEVEL_ID";
    public static final String LEADERBOARD_TOTAL = "LEADERBOARD_TOTAL_ID";
    /**
     * Lets onActivityResult recognise the result of the leaderboards screen among the activity's
     * other results.
     */
    public static final int RC_LEADERBOARDS = 5002;

    private Activity mActivity;
    private GamesClient mGames;
    private ClientCallBack mCallBack;

    public void onCreate(Activity activity) {
        mActivity = activity;
        mGames = new GamesClient(activity);
    }

    public void setClientCallBack(ClientCallBack callBack) {
        mCallBack = callBack;
    }

    public void onStart() {
        mGames.connect();
    }

    public void onStop() {
        mGames.disconnect();
    }

    public boolean isSignedIn() {
        return mGames.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        // Only this explicit sign-in reports to the callback; the connect in onStart does not.
        mGames.signIn(new GamesClient.ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    mCallBack.onSignInSucceeded();
                } else {
                    mCallBack.onSignInFailed();
                }
            }
        });
    }

    public void submitScore(int score) {
        submit(LEADERBOARD_RANK, score);
    }

    public void submitLevel(int level) {
        submit(LEADERBOARD_LEVEL, level);
    }

    public void submitTotalScore(int total) {
        submit(LEADERBOARD_TOTAL, total);
    }

    /**
     * The score is captured so the callback receives the submitted value; for example,
     * submitLevel(7) ends in onSubmitScoreSucceeded(7) or onSubmitScoreFailed(7), without naming
     * the board.
     */
    private void submit(String leaderboardId, final int score) {
        mGames.submitScore(leaderboardId, score, new GamesClient.ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    mCallBack.onSubmitScoreSucceeded(score);
                } else {
                    mCallBack.onSubmitScoreFailed(score);
                }
            }
        });
    }

    /**
     * Opens the leaderboards screen and hands the rank leaderboard's top scores to the callback.
     */
    public void requestLeaderboards() {
        try {
            mActivity.startActivityForResult(mGames.getAllLeaderboardsIntent(), RC_LEADERBOARDS);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no leaderboards screen", e);
        }
        mGames.loadTopScores(LEADERBOARD_RANK, new GamesClient.ScoresListener() {
            @Override
            public void onScoresLoaded(ArrayList<LeaderboardScore> scores) {
                mCallBack.onRequestLeaderboards(scores);
            }
        });
    }

    /**
     * The player may sign out on the leaderboards screen; the session then ends here too.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the leaderboards request with RESULT_RECONNECT_REQUIRED leads to signOut; every
        // other result is ignored.
        if (requestCode == RC_LEADERBOARDS && resultCode == GamesClient.RESULT_RECONNECT_REQUIRED) {
            mGames.signOut();
        }
    }
}
