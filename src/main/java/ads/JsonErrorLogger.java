/*
 * Holds a shared time-seeded Random used for ad show chances, a dp-to-pixel helper and a debug
 * log. When debug is on, that log shows each message as a toast and as a logcat line.
 */
package ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

public class JsonErrorLogger {
    private static boolean debugEnabled;
    protected static Random random = new Random(System.currentTimeMillis());

    public static int dpToPx(Context ctx, float dp) {
        Resources r = ctx.getResources();
        float px = dp * r.getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 50 dp at density 1.33 is 66.5, giving
        // 67.
        return (int) (px + 0.5f);
    }

    public static void log(final String message) {
        // Messages are dropped before MusicPlayer.init or without an activity, even in debug.
        if(MusicPlayer.getInstance() == null) return;
        if(MusicPlayer.getInstance().activity == null) return;
        // Posted to the UI thread because Toast needs it and callers include the download thread;
        // debugEnabled is read when the runnable runs.
        MusicPlayer.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(debugEnabled) {
                    Toast.makeText(MusicPlayer.getInstance().activity, message, Toast.LENGTH_SHORT).show();
                    Log.d("adModule", message);
                }
            }
        });
    }
    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }
}
