// Stand-in for Play Games services (not served here): a local player signs in at once, and each
// leaderboard keeps the submitted scores in memory, best first.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GamesClient {
    /** Result code of the leaderboards screen when the player signed out there. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public interface ResultListener {
        void onResult(boolean success);
    }

    public interface ScoresListener {
        void onScoresLoaded(ArrayList<LeaderboardScore> scores);
    }

    private final Map<String, ArrayList<LeaderboardScore>> mBoards = new HashMap<String, ArrayList<LeaderboardScore>>();
    private boolean mAccountChosen;
    private boolean mConnected;

    public GamesClient(Context context) {
    }

    /** Silent sign-in: connects only a player who signed in before. */
    public void connect() {
        // The state is set at once, unlike the real client, whose connect() is asynchronous and
        // reports the result through its connection callbacks.
        mConnected = mAccountChosen;
    }

    public void disconnect() {
        mConnected = false;
    }

    public void signIn(ResultListener listener) {
        mAccountChosen = true;
        mConnected = true;
        listener.onResult(true);
    }

    public void signOut() {
        mAccountChosen = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void submitScore(String leaderboardId, long score, ResultListener listener) {
        if (!mConnected) {
            listener.onResult(false);
            return;
        }
        ArrayList<LeaderboardScore> board = board(leaderboardId);
        // Every submission adds its own entry, unlike real leaderboards, which keep only each
        // player's best score.
        board.add(new LeaderboardScore(score));
        Collections.sort(board, new Comparator<LeaderboardScore>() {
            @Override
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                return Long.compare(b.getRawScore(), a.getRawScore());
            }
        });
        listener.onResult(true);
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public void loadTopScores(String leaderboardId, ScoresListener listener) {
        listener.onScoresLoaded(new ArrayList<LeaderboardScore>(board(leaderboardId)));
    }

    private ArrayList<LeaderboardScore> board(String leaderboardId) {
        if (!mBoards.containsKey(leaderboardId)) {
            mBoards.put(leaderboardId, new ArrayList<LeaderboardScore>());
        }
        return mBoards.get(leaderboardId);
    }
}
