/*
 * Boots the game activity under Robolectric against a local StandInServer and saves the first menu
 * as an image. The server is given an ad config, a promo image and promo JSON before the activity
 * is built, because setup runs MyApp.initContent, which starts MusicPlayer and PromoManager. The
 * test then emits a surface change and pumps the main looper until MainMenuScreen is on top.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;

import ads.AppConfig;

import com.calteto.engine.core.ScreenStackView;
import com.calteto.promomodule.PromoManager;
import com.welvetec.jumperjack.game.MyApp;
import com.welvetec.jumperjack.screens.MainMenuScreen;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import server.StandInServer;

/**
 * Starts Jumper Jack on the host (mvn -B test -Dtest=StartExample): the host's part is the ad and
 * promo servers, the screen and the main looper. Writes the main menu to target/main_menu.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        // The JSON uses single quotes. It gives the onGameScreen trigger a chance of 30 and turns
        // on the main-menu banner.
        server.setAdConfig("{'ad_networks':[{'ad_network_id':'admob','banner_place_id':'banner-1','refresh_time':60000,'publisher_id':'pub-1'}],"
                + "'fullscreen':[{'ad_network_id':'admob','interstitial_place_id':'interstitial-1'}],"
                + "'fullscreen_showing_config':[{'id':'onGameScreen','chance':30}],"
                + "'banner_showing_config':[{'id':'onMainMenu','show':1}]}");
        // The promo image served is the game's own results background, read from the source
        // assets.
        server.setImage(Files.readAllBytes(Paths.get("src/main/assets/img/results/BG.png")));
        server.setPromo("{'promo':{'bg':'" + server.url(StandInServer.IMAGE_PATH) + "','target':'" + MyApp.marketDetailsUrl + "',"
                + "'button_close':{'x':700,'y':20,'width':80,'height':80},'button_download':{'x':250,'y':300,'width':300,'height':100}}}");
        // Both URLs must be set before buildActivity, since setup runs initContent and its network
        // clients read them.
        AppConfig.serverUrl = server.url(StandInServer.AD_PATH);
        PromoManager.PROMO_URL = server.url(StandInServer.PROMO_PATH);

        MyApp app = Robolectric.buildActivity(MyApp.class).setup().get();
        // The surface is sized to MyApp's 800x480 design size; the surface callback is emitted by
        // hand.
        ScreenStackView view = (ScreenStackView) app.getRootLayout().getChildAt(0);
        ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);

        // The loop waits up to 15 seconds. Each pass runs the queued main-looper tasks, then
        // sleeps 20 ms so the background loading can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!(app.getTopScreen() instanceof MainMenuScreen) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passes first, whatever screen is on top is saved instead, and the
        // printed name shows which screen it was.
        try (FileOutputStream out = new FileOutputStream("target/main_menu.png")) {
            app.getTopScreen().snapshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Top scene: " + app.getTopScreen().getClass().getSimpleName());
        server.stop();
    }
}
