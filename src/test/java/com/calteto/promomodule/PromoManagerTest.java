/*
 * Robolectric tests of the promo flow against a local StandInServer. PromoManager downloads a
 * promo JSON and its background image, retries a failed download, and reports ready. show then
 * starts PromoActivity with the JSON and a saved image file as extras. The activity scales the
 * image to the screen and maps touches onto the JSON's close and download rectangles. setUp draws
 * a 400x240 PNG with a yellow close corner and a blue download box, so the tests can check where
 * scaled pixels land.
 */
package com.calteto.promomodule;

import static ads.MusicPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import ads.AppConfig;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** A 400x240 promo on a 960x480 screen: scale 2, 80 px bars left and right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h480dp-land-mdpi")
public class PromoManagerTest {

    /**
     * Background colour of the generated image, checked again at scaled pixel positions.
     */
    private static final int BG = Color.rgb(46, 125, 50);
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        PromoManager.PROMO_URL = server.url(StandInServer.PROMO_PATH);
        AppConfig.retryDelayMs = 50;
        // Clears the singleton so that each test starts with a manager that has no download state.
        PromoManager.instance = null;
        Bitmap img = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(img);
        c.drawColor(BG);
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        // The yellow square is the close rectangle (x 360, y 0, 40x40) and the blue box is the
        // download rectangle (x 120, y 160, 160x60), matching the coordinates servePromo sends.
        c.drawRect(360, 0, 400, 40, p);
        p.setColor(Color.BLUE);
        c.drawRect(120, 160, 280, 220, p);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setImage(png.toByteArray());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void servePromo() {
        server.setPromo("{'promo':{'bg':'" + server.url(StandInServer.IMAGE_PATH) + "','target':'https://example.com/game',"
                + "'button_close':{'x':360,'y':0,'width':40,'height':40},"
                + "'button_download':{'x':120,'y':160,'width':160,'height':60}}}");
    }

    /**
     * Serves the promo, starts the download, waits until it is ready, shows it over the plain
     * activity, and returns the intent that show started.
     */
    private Intent show() throws Exception {
        servePromo();
        PromoManager.getInstance().start();
        waitFor(() -> PromoManager.getInstance().isReady());
        PromoManager.getInstance().show(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds and runs the PromoActivity that show asked for, so the touch tests work on a real
     * view.
     */
    private PromoActivity shownPromo() throws Exception {
        return Robolectric.buildActivity(PromoActivity.class, show()).setup().get();
    }

    /**
     * Sends only an ACTION_DOWN, in the image view's own coordinates, which excludes the 80 px
     * left bar. A local x of 760 maps to image x 380.
     */
    private static void touch(PromoActivity a, float x, float y) {
        a.findViewById(PromoResources.Id.imageView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void startDownloadsPromoAndImageAndRetriesAFailedDownload() throws Exception {
        PromoManager.getInstance().start();
        // No promo is set yet, so the first request fails. Two hits on the promo path prove a
        // retry happened, and the manager is still not ready.
        waitFor(() -> server.hits(StandInServer.PROMO_PATH) >= 2);
        assertFalse(PromoManager.getInstance().isReady());
        servePromo();
        waitFor(() -> PromoManager.getInstance().isReady());
        // Once the promo is served, the image is fetched exactly once.
        assertEquals(1, server.hits(StandInServer.IMAGE_PATH));
    }

    @Test
    public void showStartsPromoActivityWithTheWholeImageScaledAndThrottles() throws Exception {
        Intent intent = show();
        // Showing the promo uses it up, so the manager reports not ready afterwards.
        assertFalse(PromoManager.getInstance().isReady());
        assertEquals(PromoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/game", new JSONObject(intent.getStringExtra("json")).getString("target"));
        assertTrue(activity.getFileStreamPath(intent.getStringExtra("img")).length() > 0);

        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
        ImageView view = promo.findViewById(PromoResources.Id.imageView1);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Scale 2 turns 400x240 into 800x480. Pixel (798, 1) maps back to image (399, 0) inside
        // the yellow square, while (798, 478) maps to (399, 239), which is background.
        assertEquals(800, shown.getWidth());
        assertEquals(480, shown.getHeight());
        assertEquals(BG, shown.getPixel(1, 1));
        assertEquals(Color.YELLOW, shown.getPixel(798, 1));
        assertEquals(BG, shown.getPixel(798, 478));
        // The 960 px width minus the 800 px image leaves 160 px, split into an 80 px bar on each
        // side.
        assertEquals(80, view.getLeft());
    }

    @Test
    public void touchesCloseOrOpenTheTargetAndElsewhereNothing() throws Exception {
        PromoActivity promo = shownPromo();
        // Local (400, 100) is image (200, 50). That lies in neither rectangle, so nothing finishes
        // and nothing starts.
        touch(promo, 400, 100);
        assertFalse(promo.isFinishing());
        assertNull(shadowOf(promo).getNextStartedActivity());
        // Local (760, 40) is image (380, 20), inside the close rectangle, so the activity
        // finishes.
        touch(promo, 760, 40);
        assertTrue(promo.isFinishing());

        // The earlier show used up the promo, so a fresh manager is needed to download and show it
        // a second time.
        PromoManager.instance = null;
        promo = shownPromo();
        // Local (400, 380) is image (200, 190), inside the download rectangle. The target opens in
        // an ACTION_VIEW intent and the promo finishes.
        touch(promo, 400, 380);
        Intent browser = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/game", browser.getDataString());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void downloadWithoutTargetOnlyClosesThePromo() throws Exception {
        // This promo has a download rectangle but no target and no close button.
        server.setPromo("{'promo':{'bg':'" + server.url(StandInServer.IMAGE_PATH) + "',"
                + "'button_download':{'x':120,'y':160,'width':160,'height':60}}}");
        PromoManager.getInstance().start();
        waitFor(() -> PromoManager.getInstance().isReady());
        PromoManager.getInstance().show(activity);
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        touch(promo, 400, 380);
        assertNull(shadowOf(promo).getNextStartedActivity());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void promoWithoutImageClosesAtOnce() {
        // The "img" extra names a file that does not exist, so create() alone is enough to finish
        // the activity.
        Intent intent = new Intent(activity, PromoActivity.class).putExtra("json", "{}").putExtra("img", "missing.png");
        assertTrue(Robolectric.buildActivity(PromoActivity.class, intent).create().get().isFinishing());
    }
}
