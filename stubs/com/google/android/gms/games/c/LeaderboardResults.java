// Stand-in for the games service's leaderboard results:
// LoadScoresResult is a loaded page of scores, SubmitScoreResult the answer to a submitted score.
package com.google.android.gms.games.c;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardResults {
    /** A request's status; getStatusCode() is its code, 0 for success. */
    public static final class Status {
        private final int code;

        public Status(int code) {
            this.code = code;
        }

        public int getStatusCode() {
            return code;
        }
    }

    /**
     * One ranked row: getScoreHolderDisplayName() player name, getDisplayScore() score as text,
     * getRank() rank from 1.
     */
    public static final class Score {
        private final String name;
        private final long score;
        private final long rank;

        Score(String name, long score, long rank) {
            this.name = name;
            this.score = score;
            this.rank = rank;
        }

        public String getScoreHolderDisplayName() {
            return name;
        }

        public String getDisplayScore() {
            return String.valueOf(score);
        }

        public long getRank() {
            return rank;
        }
    }

    /** The rows of a page: getCount() count, get(i) the row at i. */
    public static final class Scores {
        private final List<Score> rows = new ArrayList<Score>();

        public int getCount() {
            return rows.size();
        }

        public Score get(int i) {
            return rows.get(i);
        }
    }

    public static final class LoadScoresResult {
        /**
         * Always success (0) in this stub, whereas the SDK's load can report a failure code.
         */
        private final Status status = new Status(0);
        private final Scores scores = new Scores();

        public LoadScoresResult(List<GoogleApiClient.Entry> ranked) {
            for (GoogleApiClient.Entry e : ranked) {
                scores.rows.add(new Score(e.player, e.score, scores.rows.size() + 1));
            }
        }

        public Status getStatus() {
            return status;
        }

        public Scores getScores() {
            return scores;
        }

        /** Releases the page; its rows are gone afterwards. */
        public void release() {
            scores.rows.clear();
        }
    }

    /**
     * Has no getStatus() in this stub, unlike the SDK's result, so a submit can't be checked here.
     */
    public static final class SubmitScoreResult {
    }
}
