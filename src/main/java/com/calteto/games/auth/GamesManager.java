/*
 * Wraps a SignInHelper for the games service, covering sign-in, leaderboard scores, achievements
 * and the games UI screens. The constructor wires the helper to the activity, which must also be a
 * SignInHelper.Listener, and resumes sign-in when the "was_auth" preference is 1. Score and
 * achievement calls do nothing while signed out, but the show methods fall back to a user-started
 * sign-in. Results from the screens it opens come back through onActivityResult, which tells them
 * apart by request codes 10022 and 10023.
 */
package com.calteto.games.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.c.LeaderboardResults;
import com.calteto.engine.core.GameActivity;
import com.calteto.util.PrefStore;

public class GamesManager {

    private SignInHelper signInHelper;

    public GamesManager(FragmentActivity fa) {
        signInHelper = new SignInHelper(fa, 1);
        signInHelper.enableDebugLog(true);
        signInHelper.setConnectOnStart(false);
        // The cast throws ClassCastException unless the activity implements SignInHelper.Listener.
        signInHelper.setup((SignInHelper.Listener)fa);
        // The flag is set to 1 after a successful sign-in through GamesAuth and set to 0 in
        // onActivityResult, so a past sign-in resumes on the next start.
        if (PrefStore.getInt("was_auth") == 1) {
            signIn();
        }
    }

    public void onStart(Activity activity) {
        signInHelper.onStart(activity);
    }

    public void disconnect() {
        try {
            signInHelper.onStop();
        } catch (Exception e) {
        }
    }

    public String getPlayerName() {
        // While signed out, a fixed placeholder name is returned rather than null.
        return signInHelper.isSignedIn() ? com.google.android.gms.games.Games.Players.getCurrentPlayer(signInHelper.getApiClient()).getDisplayName() : "Player name";
    }

    public void loadScores(ResultCallback<LeaderboardResults.LoadScoresResult> callback, int timeSpan, int topRanks, String leaderboard) {
        // Both checks apply: when signed out or disconnected the call does nothing and the
        // callback is never invoked.
        if (signInHelper.isSignedIn() && signInHelper.getApiClient().isConnected()) {
            try {
                // Collection 0 (public), at most topRanks entries.
                com.google.android.gms.games.Games.Leaderboards.loadTopScores(signInHelper.getApiClient(), leaderboard, timeSpan, 0, topRanks).setResultCallback(callback);
            } catch (Exception e) {
                Log.e(GameActivity.getInstance().getLogTag(), "Score receive error: " + e.getMessage());
            }
        }
    }

    public void submitScore(final Runnable callback, long score, String leaderboard) {
        if (signInHelper.isSignedIn() && signInHelper.getApiClient().isConnected()) {
            try {
                com.google.android.gms.games.Games.Leaderboards.submitScoreImmediate(signInHelper.getApiClient(), leaderboard, score).setResultCallback(new ResultCallback<LeaderboardResults.SubmitScoreResult>() {
                    @Override
                    public void onResult(LeaderboardResults.SubmitScoreResult result) {
                        // The callback runs on the UI thread whatever the result status, so it
                        // signals completion, not success.
                        GameActivity.getInstance().runOnUiThread(callback);
                    }
                });
            } catch (Exception e) {
                Log.e(GameActivity.getInstance().getLogTag(), "Score submit error: " + e.getMessage());
            }
        }
    }

    /**
     * Opens on the next posted run with the request code that onActivityResult treats as the games
     * UI. While signed out the games client has no UI to give, so the user-started sign-in begins
     * instead.
     */
    public void showAchievements() {
        GameActivity.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!signInHelper.isSignedIn()) {
                    signInHelper.beginUserInitiatedSignIn();
                    return;
                }
                GameActivity.getInstance().startActivityForResult(com.google.android.gms.games.Games.Achievements.getAchievementsIntent(signInHelper.getApiClient()), 10022);
            }
        });
    }

    public void showLeaderboards() {
        GameActivity.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!signInHelper.isSignedIn()) {
                    signInHelper.beginUserInitiatedSignIn();
                    return;
                }
                // 10023 marks the leaderboard screen in onActivityResult, alongside 10022 for
                // achievements.
                GameActivity.getInstance().startActivityForResult(com.google.android.gms.games.Games.Leaderboards.getAllLeaderboardsIntent(signInHelper.getApiClient()), 10023);
            }
        });
    }

    public void unlockAchievement(String id) {
        // Unlike the other methods, this one tolerates a null helper. When signed out, the unlock
        // is dropped and not retried later.
        if (signInHelper == null || !signInHelper.isSignedIn()) {
            return;
        }
        com.google.android.gms.games.Games.Achievements.unlock(signInHelper.getApiClient(), id);
    }

    public void signIn() {
        // Starts the user-initiated flow even when already signed in, and the work runs later
        // through the activity's post.
        GameActivity.getInstance().post(new Runnable() {
            public void run() {
                signInHelper.beginUserInitiatedSignIn();
            }
        });
    }

    public boolean isSignedIn() {
        return (signInHelper.isSignedIn());
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == 10022 || requestCode == 10023) {
            // The games UI asked for a reconnect: drop the session and forget the auto sign-in
            if (responseCode == 10001) {
                // Each step has its own try, so a failure in one still lets the rest run and the
                // flag be cleared.
                try {
                    signInHelper.signOut();
                } catch (Exception e) {
                }
                try {
                    signInHelper.disconnect();
                } catch (Exception e) {
                }
                try {
                    signInHelper.reset();
                } catch (Exception e) {
                }
                PrefStore.setInt("was_auth", 0);
            }
        } else {
            // All other request codes pass to the helper unchanged.
            signInHelper.onActivityResult(requestCode, responseCode, intent);
        }
    }
}
