/*
 * Tests MusicPlayer, which downloads an ad config from a StandInServer, builds banner and
 * interstitial source lists from it and adds a banner view to a container. Each test clears the
 * singleton by reflection, calls init and startDownload, and pumps the main looper until a banner
 * view appears or the server has seen enough requests. The cases cover source order, fallback
 * between networks, skipping bad entries, trigger chances, visibility and gravity, the lifecycle
 * calls and retries after a bad config.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private StandInServer server;
    private Activity activity;
    private FrameLayout container;

    /** Banners admob then startapp; fullscreen startapp (by developer_hashcode) then admob. */
    static String config(String admobBannerId) {
        // An empty admob banner id makes admob's banner fail, so a test can watch startapp take
        // over. The never trigger gives its chance as a number, and the always trigger gives it as
        // a string.
        return "{'ad_networks':[{'ad_network_id':'admob','banner_place_id':'" + admobBannerId + "','refresh_time':60000,'publisher_id':'pub'},"
                + "{'ad_network_id':'startapp','banner_place_id':'app-1','refresh_time':60000,'publisher_id':'dev-1'}],"
                + "'fullscreen':[{'ad_network_id':'startapp','developer_hashcode':'app-1','publisher_id':'dev-1'},"
                + "{'ad_network_id':'admob','interstitial_place_id':'int-1'}],"
                + "'fullscreen_showing_config':[{'id':'never','chance':0},{'id':'always','chance':'100'}],"
                + "'banner_showing_config':[{'id':'menu','show':1}]}";
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        AppConfig.serverUrl = server.url(StandInServer.AD_PATH);
        // Shortened so that repeated config requests arrive within waitFor's five-second limit.
        AppConfig.pollIntervalMs = 50;
        // MusicPlayer keeps a static instance. Clearing it stops one test's player from carrying
        // into the next.
        Field instance = MusicPlayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Serves the given config, starts the player on the shared container and returns once the
     * first banner view has been added.
     */
    private MusicPlayer download(String json) throws InterruptedException {
        server.setAdConfig(json);
        MusicPlayer.init(activity, container);
        MusicPlayer.getInstance().startDownload();
        waitFor(() -> container.getChildCount() > 0);
        return MusicPlayer.getInstance();
    }

    /**
     * Checks the condition, fails the test once five seconds have passed, and otherwise sleeps 10
     * ms and runs the due main-looper tasks before checking again.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFillsSourcesInServerOrderAndShowsFirstBanner() throws Exception {
        MusicPlayer p = download(config("ban-1"));
        // Sources keep the JSON order. Startapp's interstitial placeId comes from
        // developer_hashcode (app-1) and admob's comes from interstitial_place_id (int-1).
        assertEquals("admob", p.bannerManager.sources.get(0).networkId);
        assertEquals("startapp", p.bannerManager.sources.get(1).networkId);
        assertEquals("startapp", p.interstitialManager.sources.get(0).networkId);
        assertEquals("app-1", p.interstitialManager.sources.get(0).placeId);
        assertEquals("int-1", p.interstitialManager.sources.get(1).placeId);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void failingBannerNetworkHandsOverToTheNext() throws Exception {
        // With an empty banner id the admob banner fails, so the next source, startapp's Banner3D,
        // is the one shown.
        download(config(""));
        assertTrue(container.getChildAt(0) instanceof Banner3D);
    }

    @Test
    public void entriesWithMissingOrBadKeysAreSkippedAndTheRestIsKept() throws Exception {
        // Three edits: the startapp banner loses refresh_time, a trigger with no chance is added,
        // and a banner trigger with a non-numeric show is added. Both banner sources survive, and
        // a missing refresh_time still yields 60000.
        MusicPlayer p = download(config("ban-1").replace(",'refresh_time':60000,'publisher_id':'dev-1'", ",'publisher_id':'dev-1'")
                .replace("{'id':'never'", "{'id':'broken'},{'id':'never'")
                .replace("{'id':'menu'", "{'id':'bad','show':'no'},{'id':'menu'"));
        assertEquals(2, p.bannerManager.sources.size());
        assertEquals("dev-1", p.bannerManager.sources.get(1).publisherId);
        assertEquals(60000, p.bannerManager.sources.get(1).refreshTime);
    }

    @Test
    public void aBannerFromAnotherNetworkReplacesTheShownOne() throws Exception {
        MusicPlayer p = download(config("ban-1"));
        // After the failure code, startapp's banner replaces admob's, and the container still
        // holds exactly one view.
        p.bannerManager.onAdFailedToLoad(3); // the shown network's next request finds no ad
        idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof Banner3D);
    }

    /**
     * Clears recorded toasts, asks for an interstitial on the trigger and reports whether the
     * startapp show was announced by toast.
     */
    private boolean shows(String trigger) {
        ShadowToast.reset();
        MusicPlayer.getInstance().showInterstitial(trigger);
        idle();
        return ShadowToast.showedToast("startapp shown");
    }

    @Test
    public void interstitialShowsByTheTriggersChance() throws Exception {
        download(config("ban-1"));
        // Switched on for these checks and always switched back off in finally, so other tests run
        // without debug mode.
        JsonErrorLogger.setDebug(true);
        try {
            assertFalse(shows("never"));
            assertTrue(shows("always"));
            // A trigger absent from the config still shows, so an unknown trigger counts as a
            // certain show.
            assertTrue(shows("onFire"));
        } finally {
            JsonErrorLogger.setDebug(false);
        }
    }

    @Test
    public void visibilityGravityAndLifecycle() throws Exception {
        MusicPlayer p = download(config("ban-1"));
        View banner = container.getChildAt(0);
        p.setVisible(true);
        p.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        p.setVisible(false);
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        // onPause hides the banner manager, and onResume with the same activity makes it visible
        // again.
        MusicPlayer.onPause();
        assertFalse(p.bannerManager.isVisible());
        MusicPlayer.onResume(activity, container);
        assertTrue(p.bannerManager.isVisible());

        // onDestroy removes the banner. A later onResume then fetches the config exactly once more
        // and places a new banner.
        MusicPlayer.onDestroy();
        assertEquals(0, container.getChildCount());
        int fetched = server.hits(StandInServer.AD_PATH);
        MusicPlayer.onResume(activity, container);
        waitFor(() -> container.getChildCount() > 0);
        assertEquals(fetched + 1, server.hits(StandInServer.AD_PATH));
    }

    @Test
    public void refreshesQueuedAtDestroyDoNotRunAgainstTheOldActivity() throws Exception {
        download(config("ban-1"));
        MusicPlayer.onPause();
        MusicPlayer.onDestroy();
        // Runs two minutes of queued main-looper work, which covers the 60000 ms banner refreshes
        // that were scheduled before destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout target = new FrameLayout(next);
        MusicPlayer.onResume(next, target);
        waitFor(() -> target.getChildCount() > 0);
        // The new banner must be built with the new activity as its context, not the destroyed
        // one.
        assertSame(next, target.getChildAt(0).getContext());
    }

    @Test
    public void badOrUnsupportedConfigLeavesSourcesEmptyAndRetries() throws Exception {
        // With an unparseable config the player keeps requesting, at least twice, and builds no
        // banner sources.
        server.setAdConfig("not json");
        MusicPlayer.init(activity, container);
        MusicPlayer p = MusicPlayer.getInstance();
        p.startDownload();
        waitFor(() -> server.hits(StandInServer.AD_PATH) >= 2);
        assertEquals(0, p.bannerManager.sources.size());

        // The config parses but is unusable: AdMob differs in case from admob, and unity is not
        // handled. Both lists stay empty and no view is added while requests continue.
        server.setAdConfig("{'ad_networks':[{'ad_network_id':'AdMob','banner_place_id':'b'}],'fullscreen':[{'ad_network_id':'unity'}]}");
        int seen = server.hits(StandInServer.AD_PATH);
        waitFor(() -> server.hits(StandInServer.AD_PATH) >= seen + 2);
        assertEquals(0, p.bannerManager.sources.size());
        assertEquals(0, p.interstitialManager.sources.size());
        assertEquals(0, container.getChildCount());

        // Once a valid config is served, a later request fills the container, which shows that the
        // retries kept running.
        server.setAdConfig(config("ban-1"));
        waitFor(() -> container.getChildCount() > 0);
    }
}
