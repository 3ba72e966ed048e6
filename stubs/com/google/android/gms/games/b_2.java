// Stand-in for the games service's entry points (obfuscated com.google.android.gms.games.b_2):
// o the players, j the leaderboards, g the achievements. They read and write the client's local
// store; the achievements and leaderboards screens are plain Intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Pending;
import com.google.android.gms.games.c.m;

public final class b_2 {
    /** The signed-in player; c() is the name. */
    public static final class o {
        private final String name;

        private o(String name) {
            this.name = name;
        }

        public static o a(GoogleApiClient client) {
            return new o(client.getPlayer());
        }

        public String c() {
            return name;
        }
    }

    public static final class j {
        /** Loads the top max scores; time span and collection don't narrow a local store. */
        public static Pending<m.b_2> a(GoogleApiClient client, String leaderboard, int timeSpan, int collection, int max) {
            return new Pending<m.b_2>(new m.b_2(client.top(leaderboard, max)));
        }

        public static Pending<m.c_2> a(GoogleApiClient client, String leaderboard, long score) {
            client.submit(leaderboard, score);
            return new Pending<m.c_2>(new m.c_2());
        }

        public static Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }

    public static final class g {
        public static Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public static void a(GoogleApiClient client, String achievement) {
            client.unlock(achievement);
        }
    }
}
