/*
 * Robolectric tests of the games sign-in flow on a launched TestGame. They cover sign-in through
 * GamesAuth, sign-in on launch when the stored "was_auth" flag is set, the achievements and
 * leaderboard screens, and submitting and loading scores. Each test drains the main looper with
 * idle() before it checks callbacks, the manager's signed-in state or the stored flag.
 */
package com.calteto.games.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calteto.engine.core.TestGame;
import com.calteto.util.PrefStore;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.c.LeaderboardResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Runs every task already queued on the main looper, which lets the asynchronous sign-in and
     * score work finish before the assertions read its results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ensureSignedInSignsInCallsBackTrueAndRemembersIt() {
        TestGame game = TestGame.launch().get();
        final List<Boolean> results = new ArrayList<Boolean>();
        // The callback only records its argument. After idle() exactly one result is expected, and
        // it is true, so the callback fires once per ensureSignedIn.
        GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
            public void onResult(boolean result) {
                results.add(result);
            }
        });
        idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(game.getGamesManager().isSignedIn());
        assertEquals(1, PrefStore.getInt("was_auth"));
    }

    @Test
    public void aRememberedSignInStartsByItself() {
        // Writes the flag into the "_storage_" preferences before the activity exists, so it is
        // already set when the launch builds the games manager.
        RuntimeEnvironment.getApplication().getSharedPreferences("_storage_", Context.MODE_PRIVATE)
                .edit().putInt("was_auth", 1).commit();
        TestGame game = TestGame.launch().get();
        idle();
        assertTrue(game.getGamesManager().isSignedIn());
    }

    @Test
    public void achievementsWhileSignedOutBeginSignInInsteadOfTheGamesScreen() {
        TestGame game = TestGame.launch().get();
        game.getGamesManager().showAchievements();
        idle();
        // While signed out, nothing is started for a result. The call leads to sign-in instead,
        // and that sign-in has finished once idle() returns.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(game.getGamesManager().isSignedIn());
    }

    @Test
    public void submittedScoresLoadBackRankedAndAGamesScreenReconnectSignsOut() {
        TestGame game = TestGame.launch().get();
        GamesManager games = game.getGamesManager();
        games.signIn();
        idle();
        final int[] submitted = new int[1];
        Runnable counted = new Runnable() {
            public void run() {
                submitted[0]++;
            }
        };
        // Scores of 40 and then 75 go to "board", and each submission runs the counting Runnable
        // once, giving the 2 checked later.
        games.submitScore(counted, 40, "board");
        games.submitScore(counted, 75, "board");
        final List<RankEntry> rows = new ArrayList<RankEntry>();
        // Loads with the arguments 2, 10 and "board" and copies every returned score into a
        // RankEntry. The two submissions come back as a single row that shows 75, the higher
        // score.
        games.loadScores(new ResultCallback<LeaderboardResults.LoadScoresResult>() {
            public void onResult(LeaderboardResults.LoadScoresResult result) {
                assertEquals(0, result.getStatus().getStatusCode());
                for (int i = 0; i < result.getScores().getCount(); i++) {
                    rows.add(new RankEntry(result.getScores().get(i).getScoreHolderDisplayName(), result.getScores().get(i).getDisplayScore(), result.getScores().get(i).getRank()));
                }
            }
        }, 2, 10, "board");
        idle();
        assertEquals(2, submitted[0]);
        assertEquals(1, rows.size());
        assertTrue(rows.toString().contains("Score: 75"));

        // Sets the flag to 1 first, so that its reset to 0 after the games-screen result can be
        // seen.
        PrefStore.setInt("was_auth", 1);
        games.showLeaderboards();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Answers the started leaderboard screen with result code 10001. After that the manager
        // reports signed out and "was_auth" reads 0.
        shadowOf(game).receiveResult(started.intent, 10001, null);
        assertFalse(games.isSignedIn());
        assertEquals(0, PrefStore.getInt("was_auth"));
    }
}
