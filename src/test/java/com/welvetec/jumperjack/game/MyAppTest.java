package com.welvetec.jumperjack.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import ads.AppConfig;

import com.calteto.engine.core.ScreenStackView;
import com.calteto.engine.widget.Scene;
import com.calteto.promomodule.PromoActivity;
import com.calteto.promomodule.PromoManager;
import com.calteto.util.PrefStore;
import com.welvetec.jumperjack.scene.GameScene;
import com.welvetec.jumperjack.screens.GameScreen;
import com.welvetec.jumperjack.screens.LoadingScreen;
import com.welvetec.jumperjack.screens.MainMenuScreen;
import com.welvetec.jumperjack.screens.PauseMenuScreen;
import com.welvetec.jumperjack.screens.ResultsScreen;
import com.welvetec.jumperjack.screens.SplashScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The game as a player meets it, on an 800x480 screen: taps go to the button centres the screens
 * lay out, and what the player sees is read from the scenes' snapshots by the placeholder art's
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    // Main menu
    static final int[] PLAY = { 400, 384 }, ACHIEVEMENTS = { 96, 443 }, LEADERBOARDS = { 704, 443 },
            SOUND = { 718, 37 }, STORE = { 76, 37 };
    // Pause menu
    static final int[] RESUME = { 640, 96 }, RESTART = { 640, 162 }, PAUSE_SOUND = { 640, 228 }, QUIT = { 640, 294 };
    // Results
    static final int[] ALL_TIME = { 445, 114 }, TODAY_EDGE = { 60, 100 }, ALL_TIME_EDGE = { 380, 100 }, LABEL = { 285, 260 },
            RESULTS_RESTART = { 693, 344 };
    // Rate prompt
    static final int[] NOT_NOW = { 310, 371 }, RATE = { 490, 371 };

    /**
     * Plain 0xRRGGBB colours of the placeholder art. near compares only the low 24 bits, so alpha
     * never matters.
     */
    static final int SKY = 0x81d4fa, RUN = 0xe53935, JUMP = 0xfb8c00, DEAD = 0x9e9e9e, POST = 0x2e7d32,
            HAT = 0xffd600, ORANGE_TAB = 0xffa726, GREY = 0x616161, SOUND_ON = 0x1565c0, BAR = 0x00e676;

    private StandInServer server;
    private MyApp app;
    private ScreenStackView view;

    @Before
    public void launch() throws Exception {
        server = new StandInServer().start();
        AppConfig.serverUrl = server.url(StandInServer.AD_PATH);
        PromoManager.PROMO_URL = server.url(StandInServer.PROMO_PATH);
        // a fresh process
        MyApp.introPending = true;
        GameAssets.assetsLoaded = false;
        Field promo = PromoManager.class.getDeclaredField("instance");
        promo.setAccessible(true);
        // Clears the private promo singleton, so no promo from an earlier test is ready.
        promo.set(null, null);
        app = Robolectric.buildActivity(MyApp.class).setup().get();
        view = (ScreenStackView) app.getRootLayout().getChildAt(0);
        ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
    }

    @After
    public void stop() throws Exception {
        // A game still running would end into the next test's activity.
        for (Scene scene : view.screens) {
            // Stops each game loop on the stack, then gives the threads 150 ms and runs the posted
            // work.
            if (scene instanceof GameScreen)
                ((GameScreen) scene).stopLoop();
        }
        Thread.sleep(150);
        idle();
        server.stop();
    }

    @Test
    public void startLoadsAndShowsTheMainMenu() throws Exception {
        assertTrue(top() instanceof LoadingScreen);
        app.onBackPressed();
        // Back is ignored while loading, and the activity does not finish.
        assertTrue(top() instanceof LoadingScreen);
        assertFalse(app.isFinishing());

        Scene loading = top();
        boolean[] partFilled = new boolean[1];
        waitFor(() -> {
            Bitmap s = loading.snapshot();
            // Sets the flag once, while x 245 on the bar row shows the bar colour but x 555 does
            // not yet.
            partFilled[0] |= near(s.getPixel(245, 357), BAR) && !near(s.getPixel(555, 357), BAR);
            return top() instanceof MainMenuScreen;
        }, 10000);
        assertTrue("the bar fills from the left", partFilled[0]);
        // When loading ends, the bar has reached x 555 as well.
        assertTrue(near(loading.snapshot().getPixel(555, 357), BAR));
        assertTrue(GameAssets.assetsLoaded);
        assertNotNull(GameAssets.pauseBlackout);
        assertNotNull(GameAssets.itemImages[2][3]);
        // The green check sits 25 px above the PLAY centre, on the button's art.
        assertTrue(near(top().snapshot().getPixel(PLAY[0], PLAY[1] - 25), 0x2e7d32));
    }

    @Test
    public void mainMenuButtons() throws Exception {
        toMainMenu();
        tap(PLAY);
        assertTrue(top() instanceof GameScreen);
        quitGame();
        assertTrue(top() instanceof MainMenuScreen);

        // The sound icon is read 15 px above its tap point. It shows SOUND_ON before the tap and
        // GREY once sound is off.
        assertTrue(near(top().snapshot().getPixel(SOUND[0], SOUND[1] - 15), SOUND_ON));
        tap(SOUND);
        assertFalse(PrefStore.isSound());
        assertTrue(near(top().snapshot().getPixel(SOUND[0], SOUND[1] - 15), GREY));

        tap(STORE);
        assertEquals(MyApp.marketSearchUrl, shadowOf(app).getNextStartedActivity().getDataString());

        tap(ACHIEVEMENTS);
        assertTrue(app.getGamesManager().isSignedIn());
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(app).getNextStartedActivityForResult().intent.getAction());
        tap(LEADERBOARDS);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(app).getNextStartedActivityForResult().intent.getAction());

        app.onBackPressed();
        assertEquals("Are you sure you want to quit?", dialogMessage());
        click(DialogInterface.BUTTON_NEGATIVE); // Yes
        assertTrue(app.isFinishing());
    }

    @Test
    public void play() throws Exception {
        toMainMenu();
        tap(PLAY);
        GameScreen game = (GameScreen) top();

        // The first game opens with a 3 s intro: the balloon over a still, veiled scene.
        long start = System.currentTimeMillis();
        // In the intro the balloon shows white at (382, 372), and the veil hides the sky colour at
        // (600, 100).
        Bitmap intro = snapshot(game);
        assertTrue(near(intro.getPixel(382, 372), 0xffffff));
        assertFalse(near(intro.getPixel(600, 100), SKY));
        waitFor(() -> near(snapshot(game).getPixel(600, 100), SKY), 5000);
        long introTime = System.currentTimeMillis() - start;
        // The veil has to lift between 2.5 s and 5 s after the first snapshot.
        assertTrue(introTime + " ms", introTime > 2500 && introTime < 5000);

        Run run = new Run(game);
        run.steer(1);
        // The first post is seen beyond x 700, the player's bottom rises above y 380 while the
        // touch is held, and a coin is seen in the gap.
        assertTrue("posts scroll in from the right", run.firstPairX > 700);
        assertTrue("holding rises", run.highest < 380);
        assertTrue("a coin sat in the gap", run.coinSeen);
        // After the first pair, the preference under this key holds 1.
        assertEquals(1, PrefStore.getInt("slgjjhjsd"));
        assertTrue("the item is worn", near(run.s.getPixel(200, run.bottom() - 55), HAT));
        // Released, the player falls back to the ground.
        waitFor(() -> {
            run.s = snapshot(game);
            return run.bottom() >= 404;
        }, 5000);

        // Without steering the player hits the next post; the results open a second later.
        waitFor(() -> {
            run.s = snapshot(game);
            return run.find(DEAD) > 0;
        }, 15000);
        long died = System.currentTimeMillis();
        waitFor(() -> top() instanceof ResultsScreen, 3000);
        // More than 700 ms pass between the dead colour appearing and the results screen, and one
        // score is stored.
        assertTrue(System.currentTimeMillis() - died > 700);
        assertEquals(1, PrefStore.getInt("scores"));
    }

    @Test
    public void pauseMenu() throws Exception {
        // Skips the intro, so the game moves as soon as it starts.
        MyApp.introPending = false;
        toMainMenu();
        tap(PLAY);
        GameScreen game = (GameScreen) top();
        assertTrue(moves(game));

        app.onBackPressed();
        Scene pause = top();
        assertTrue(pause instanceof PauseMenuScreen);
        assertFalse(moves(game));
        int dimmed = pause.snapshot().getPixel(300, 100);
        // The blue channel of the dimmed sky pixel lies strictly between 0x20 and 0x80.
        assertTrue(Integer.toHexString(dimmed), (dimmed & 0xff) > 0x20 && (dimmed & 0xff) < 0x80);

        assertTrue(near(pause.snapshot().getPixel(PAUSE_SOUND[0], PAUSE_SOUND[1] - 15), SOUND_ON));
        tap(PAUSE_SOUND);
        assertFalse(PrefStore.isSound());
        assertTrue(near(pause.snapshot().getPixel(PAUSE_SOUND[0], PAUSE_SOUND[1] - 15), GREY));

        tap(RESUME);
        assertEquals(game, top());
        assertTrue(moves(game));

        app.onBackPressed();
        tap(RESTART);
        assertEquals("Are you sure you want to restart?", dialogMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top() instanceof GameScreen);
        assertNotSame(game, top());
        // Restart pushes a new GameScreen and removes the old one within 2 s.
        waitFor(() -> !view.screens.contains(game), 2000);

        app.onBackPressed();
        tap(QUIT);
        assertEquals("Are you sure you want to quit?", dialogMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top() instanceof MainMenuScreen);
        // After quitting, only the main menu is left on the stack.
        waitFor(() -> view.screens.size() == 1, 2000);
    }

    @Test
    public void results() throws Exception {
        MyApp.introPending = false;
        toMainMenu();
        tap(PLAY);
        waitFor(() -> top() instanceof ResultsScreen, 15000);
        Scene results = top();
        assertEquals(0, PrefStore.getInt("scores"));
        // While signed out, more than 200 sampled pixels show the sign-in label's colour.
        assertTrue("signed out, the label offers sign-in", count(results.snapshot(), 0x685213) > 200);

        tap(LABEL);
        // Tapping the label signs in. The today tab edge turns orange, and the player's row shows
        // in red.
        assertTrue(app.getGamesManager().isSignedIn());
        Bitmap s = results.snapshot();
        assertTrue(near(s.getPixel(TODAY_EDGE[0], TODAY_EDGE[1]), ORANGE_TAB));
        assertTrue("the player's row is highlighted", count(s, 0xff0000) > 20);
        tap(ALL_TIME);
        s = results.snapshot();
        assertTrue(near(s.getPixel(ALL_TIME_EDGE[0], ALL_TIME_EDGE[1]), ORANGE_TAB));
        // The all-time tab turns orange and the today tab turns grey.
        assertTrue(near(s.getPixel(TODAY_EDGE[0], TODAY_EDGE[1]), GREY));
        app.onBackPressed();
        assertTrue(top() instanceof MainMenuScreen);

        // Signed in, the results submit the score and list the top scores at once.
        tap(PLAY);
        waitFor(() -> top() instanceof ResultsScreen, 15000);
        assertTrue(count(top().snapshot(), 0xff0000) > 20);
        tap(RESULTS_RESTART);
        assertTrue(top() instanceof GameScreen);
    }

    @Test
    public void cheatedScoreIsNotSubmitted() throws Exception {
        toMainMenu();
        // The achievements tap signs in first, so the results screen would be able to submit.
        tap(ACHIEVEMENTS);
        idle();
        // Both statics are set to 1000, and with those values a results screen with score 5 shows
        // the cheater toast.
        GameScene.startTime = GameScene.distance = 1000;
        app.pushScreen(new ResultsScreen(5));
        idle();
        assertEquals("Hi, cheater!", ShadowToast.getTextOfLatestToast());
        int[] submitted = { -1 };
        // Loading the board afterwards returns 0 scores, so nothing was submitted.
        app.getGamesManager().loadScores(r -> submitted[0] = r.getScores().getCount(), 2, 10, "LEADERBOARD_ID_PLACEHOLDER");
        idle();
        assertEquals(0, submitted[0]);
    }

    @Test
    public void readyPromoShowsOnExitInsteadOfTheInterstitial() throws Exception {
        toMainMenu();
        // Uses a real game asset as the promo image, with the market details page as its target.
        server.setImage(Files.readAllBytes(Paths.get("src/main/assets/img/results/BG.png")));
        server.setPromo("{'promo':{'bg':'" + server.url(StandInServer.IMAGE_PATH) + "','target':'" + MyApp.marketDetailsUrl + "',"
                + "'button_close':{'x':0,'y':0,'width':80,'height':80},'button_download':{'x':200,'y':200,'width':300,'height':100}}}");
        waitFor(() -> PromoManager.getInstance().isReady(), 10000);
        app.onBackPressed();
        click(DialogInterface.BUTTON_NEGATIVE); // Yes
        // With a promo ready, confirming quit starts PromoActivity and finishes the game.
        assertEquals(PromoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isFinishing());
    }

    @Test
    public void ratePrompt() throws Exception {
        toMainMenu();
        // Four games start and quit normally. Starting the fifth shows the rate prompt, and
        // NOT_NOW goes on into the game.
        for (int game = 1; game < 5; game++) {
            tap(PLAY);
            assertTrue(top() instanceof GameScreen);
            quitGame();
        }
        tap(PLAY);
        assertTrue("fifth game", top() instanceof SplashScreen);
        tap(NOT_NOW);
        assertTrue(top() instanceof GameScreen);
        quitGame();

        // Starts and quits games until the prompt comes back, with at most 60 starts allowed.
        int starts = 0;
        do {
            assertTrue(starts++ < 60);
            tap(PLAY);
        } while (top() instanceof GameScreen && quitGame());
        // RATE opens the market details page and marks the game as rated. After that, 10 more
        // starts go straight into the game.
        tap(RATE);
        idle();
        assertEquals(MyApp.marketDetailsUrl, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(PrefStore.isRated());
        for (int i = 0; i < 10; i++) {
            quitGame();
            tap(PLAY);
            assertTrue(top() instanceof GameScreen);
        }
    }

    /** Follows the running game by its snapshots and steers the player through pairs of posts. */
    class Run {
        final GameScreen game;
        Bitmap s;
        /**
         * Screen rows grow downward, so highest starts at 480 and only gets smaller. firstPairX
         * stays -1 until a post is seen.
         */
        int firstPairX = -1, highest = 480;
        boolean coinSeen;

        Run(GameScreen game) {
            this.game = game;
        }

        /** The lowest row of the player's body at its x, or -1. */
        int bottom() {
            // find returns -1 when it finds nothing, so the max is -1 only when neither body
            // colour shows at x 200.
            return Math.max(find(RUN), find(JUMP));
        }

        int find(int colour) {
            // Scans column 200 upward from row 479 and returns the lowest row whose colour is near
            // the given one.
            for (int y = 479; y > 0; y--) {
                if (near(s.getPixel(200, y), colour))
                    return y;
            }
            return -1;
        }

        /** The left edge of the next post ahead of the player, or -1. */
        int nextPost() {
            // Scans row 405 rightward from x 222 and returns the first post-coloured pixel.
            for (int x = 222; x < 800; x++) {
                if (near(s.getPixel(x, 405), POST))
                    return x;
            }
            return -1;
        }

        /** Rises in front of each pair and lets go inside its gap, until pairs have been passed. */
        void steer(int pairs) throws Exception {
            boolean holding = false;
            int passed = 0, lastPost = -1;
            // Allows 20 s per pair, and fails if the player is not found at any point.
            long end = System.currentTimeMillis() + 20000 * pairs;
            while (passed < pairs) {
                assertTrue("still steering", System.currentTimeMillis() < end);
                s = snapshot(game);
                int bottom = bottom(), post = nextPost();
                assertTrue("alive", bottom > 0);
                highest = Math.min(highest, bottom);
                if (post > 0 && firstPairX < 0)
                    firstPairX = post;
                // A post seen left of x 260 that is now gone, or is followed by one farther right,
                // counts as one pair passed.
                if (lastPost > 0 && lastPost < 260 && (post < 0 || post > lastPost))
                    passed++;
                lastPost = post;
                // Does not steer while no post is seen or the post is beyond x 760.
                if (post < 0 || post > 760)
                    continue;
                int gapBottom = 405;
                // Walks up from row 405 while post colour continues. gapBottom ends as the first
                // row above the lower post.
                while (near(s.getPixel(post + 5, gapBottom - 1), POST))
                    gapBottom--;
                coinSeen |= near(s.getPixel(post + 30, gapBottom - 80), HAT);
                // Aims the body's bottom at 65 px above the gap's bottom.
                int target = gapBottom - 65;
                // Presses only when the player stands on the ground and the post is close enough.
                // For gapBottom 300, target is 235, so the limit is (420 - 235) * 8 / 10 + 16 =
                // 164, and the press happens once the post is less than 164 px past x 220.
                if (!holding && bottom >= 404 && post - 220 < (420 - target) * 8 / 10 + 16) {
                    touch(MotionEvent.ACTION_DOWN, 400, 240);
                    holding = true;
                } else if (holding && bottom <= target) {
                    touch(MotionEvent.ACTION_UP, 400, 240);
                    holding = false;
                }
                Thread.sleep(5);
            }
        }
    }

    private boolean quitGame() {
        app.onBackPressed();
        tap(QUIT);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Always returns true, which lets the ratePrompt loop condition quit and go on in one
        // expression.
        return true;
    }

    /** The sky and soil are plain, so only the player and the posts show that the game runs. */
    private boolean moves(GameScreen game) throws InterruptedException {
        Bitmap a = snapshot(game);
        // Takes a new snapshot every 50 ms for up to 1.5 s and reports whether any of them differs
        // from the first.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (!a.sameAs(snapshot(game)))
                return true;
        }
        return false;
    }

    private void toMainMenu() throws Exception {
        waitFor(() -> top() instanceof MainMenuScreen, 10000);
    }

    private Scene top() {
        return app.getTopScreen();
    }

    /** The game thread changes the scene while it is drawn here; a torn draw is drawn again. */
    private static Bitmap snapshot(Scene scene) {
        // Allows seven attempts in all. The seventh failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                return scene.snapshot();
            } catch (RuntimeException e) {
                if (i > 5)
                    throw e;
            }
        }
    }

    private void tap(int[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
    }

    private void touch(int action, int x, int y) {
        // The down time and the event time are the same, and the event is recycled after dispatch.
        // The looper is then drained so that any posted UI work has run.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper before each check and fails once the time limit has passed, polling every
     * 10 ms.
     */
    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
        }
    }

    private static boolean near(int pixel, int rgb) {
        // Compares blue, green and red one by one, and each may differ by at most 16.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xff) - ((rgb >> shift) & 0xff)) > 16)
                return false;
        }
        return true;
    }

    private static int count(Bitmap s, int rgb) {
        int n = 0;
        // Samples every second row and every second column, so a count covers about a quarter of
        // the pixels.
        for (int y = 0; y < s.getHeight(); y += 2) {
            for (int x = 0; x < s.getWidth(); x += 2) {
                if (near(s.getPixel(x, y), rgb))
                    n++;
            }
        }
        return n;
    }
}
