// Stand-in for the games service's entry points (the SDK's Games): Players the players,
// Leaderboards the leaderboards, Achievements the achievements. They read and write the client's
// local store; the achievements and leaderboards screens are plain Intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Pending;
import com.google.android.gms.games.c.LeaderboardResults;

public final class Games {
    /** The signed-in player; getDisplayName() is the name. */
    public static final class Players {
        private final String name;

        private Players(String name) {
            this.name = name;
        }

        public static Players getCurrentPlayer(GoogleApiClient client) {
            return new Players(client.getPlayer());
        }

        public String getDisplayName() {
            return name;
        }
    }

    public static final class Leaderboards {
        /** Loads the top max scores; time span and collection don't narrow a local store. */
        public static Pending<LeaderboardResults.LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboard, int timeSpan, int collection, int max) {
            return new Pending<LeaderboardResults.LoadScoresResult>(new LeaderboardResults.LoadScoresResult(client.top(leaderboard, max)));
        }

        /**
         * Stores the score in the client's local store at once, whereas the SDK sends it to the
         * games service.
         */
        public static Pending<LeaderboardResults.SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboard, long score) {
            client.submit(leaderboard, score);
            return new Pending<LeaderboardResults.SubmitScoreResult>(new LeaderboardResults.SubmitScoreResult());
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public static void unlock(GoogleApiClient client, String achievement) {
            client.unlock(achievement);
        }
    }
}
