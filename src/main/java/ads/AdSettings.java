/*
 * Builds a query from AppConfig values, downloads the server's answer and decodes it with two
 * Base64 passes around a string reversal. The JSON is then passed to AdConfigParser along with
 * both managers of the MusicPlayer instance and the two showing maps. loaded reports whether the
 * whole pass got through without an exception. shouldShow then reads the fullscreen map as a
 * percentage chance per trigger.
 */
package ads;

import ads.parser.AdConfigParser;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdSettings {
    /**
     * Read by the banner layout code to show or hide the banner.
     */
    protected boolean visible;
    /**
     * Gravity passed into the banner's FrameLayout params.
     */
    protected int gravity;
    /**
     * Set true only after fetch, decode and parse all finish; MusicPlayer's download loop polls
     * it.
     */
    protected boolean loaded;

    /**
     * Trigger id mapped to a show percentage, as read by shouldShow.
     */
    protected IntValueMap fullscreenShowingConfig = new IntValueMap();
    protected IntValueMap bannerShowingConfig = new IntValueMap();

    /**
     * Blocking network call, run from MusicPlayer's background thread; every exception is caught
     * here and only leaves loaded false.
     */
    protected void fetchSettings() {
        loaded = false;
        try {
            String req = AppConfig.serverUrl + "?platform_id=0&";
            req += "module_version=" + AppConfig.moduleVersion + "&";
            req += "app_id=" + AppConfig.appId + "&";
            req += "app_ver=" + AppConfig.appVersion + "&";
            req += "device_id=" + AppConfig.deviceId + "&";
            req += "software_name=Android" + Build.VERSION.RELEASE;

            URL url = new URL(req);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // Bounds only the connect phase to 10 seconds; no read timeout is set.
                urlConnection.setConnectTimeout(10000);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                char[] buffer = new char[1024*64];
                int numRead = 0;
                StringBuilder b=new StringBuilder();
                Reader r = new InputStreamReader(in, "utf-8");
                // read returns -1 at end of stream, which ends the loop; counts of 0 or more keep
                // it reading.
                do{
                    numRead = r.read(buffer, 0, buffer.length);
                    if(numRead > 0) b.append(buffer, 0, numRead);
                } while(numRead >= 0);
                // payload is Base64, reversed, then Base64 again
                String decoded = new String(Base64.decode(b.toString(), Base64.DEFAULT), "UTF-8");
                String reversed = new StringBuilder(decoded).reverse().toString();
                String configJson = new String(Base64.decode(reversed, Base64.DEFAULT), "UTF-8");

                AdConfigParser.parseAdConfig(configJson, MusicPlayer.getInstance().bannerManager, MusicPlayer.getInstance().interstitialManager, fullscreenShowingConfig, bannerShowingConfig);

                loaded = true;
            } catch(Exception ex){
                loaded = false;
            } finally {
                // Runs whether parsing succeeded or threw.
                urlConnection.disconnect();
            }
        } catch(Exception ex){
            loaded = false;
        }
    }

    public boolean shouldShow(String triggerId) {
        // Without a map, two independent coin flips must both be true, giving a 25% chance.
        if (fullscreenShowingConfig == null) return  JsonErrorLogger.random.nextBoolean() && JsonErrorLogger.random.nextBoolean();
        // Unknown triggers and a value of 0 never show.
        if (!fullscreenShowingConfig.containsKey(triggerId) || fullscreenShowingConfig.get(triggerId) == 0) return false;
        // nextInt(100) yields 0 to 99, so a value of 30 shows on 30 of 100 draws and 100 or more
        // always shows.
        return JsonErrorLogger.random.nextInt(100) < fullscreenShowingConfig.get(triggerId);
    }
}
