// Stand-in for the games service's leaderboard results (obfuscated com.google.android.gms.games.c.m):
// b_2 is a loaded page of scores, c_2 the answer to a submitted score.
package com.google.android.gms.games.c;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class m {
    /** A request's status; f() is its code, 0 for success. */
    public static final class Status {
        private final int code;

        public Status(int code) {
            this.code = code;
        }

        public int f() {
            return code;
        }
    }

    /** One ranked row: g() player name, d() score as text, b() rank from 1. */
    public static final class Score {
        private final String name;
        private final long score;
        private final long rank;

        Score(String name, long score, long rank) {
            this.name = name;
            this.score = score;
            this.rank = rank;
        }

        public String g() {
            return name;
        }

        public String d() {
            return String.valueOf(score);
        }

        public long b() {
            return rank;
        }
    }

    /** The rows of a page: a() count, b(i) the row at i. */
    public static final class Scores {
        private final List<Score> rows = new ArrayList<Score>();

        public int a() {
            return rows.size();
        }

        public Score b(int i) {
            return rows.get(i);
        }
    }

    public static final class b_2 {
        private final Status status = new Status(0);
        private final Scores scores = new Scores();

        public b_2(List<GoogleApiClient.Entry> ranked) {
            for (GoogleApiClient.Entry e : ranked) {
                scores.rows.add(new Score(e.player, e.score, scores.rows.size() + 1));
            }
        }

        public Status a() {
            return status;
        }

        public Scores c() {
            return scores;
        }

        /** Releases the page; its rows are gone afterwards. */
        public void b() {
            scores.rows.clear();
        }
    }

    public static final class c_2 {
    }
}
