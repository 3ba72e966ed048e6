/*
 * Robolectric test that runs AppLinkHandler's init and then its activity-result callback, once for
 * a plain intent and once for an intent that carries app-link extras. The number of log lines
 * under the "Activity" tag shows how far init got.
 */
package com.calteto.facebook.link;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLinkHandlerTest {
    /**
     * Builds a fresh activity around the intent, calls init with a null first argument, delivers
     * an OK result with request code 1, and returns how many "Activity" log lines exist at that
     * point.
     */
    private int targetLogs(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        AppLinkHandler handler = new AppLinkHandler();
        handler.init(null, activity);
        handler.onActivityResult(1, Activity.RESULT_OK, new Intent());
        return ShadowLog.getLogsForTag("Activity").size();
    }

    @Test
    public void initAndActivityResultRunForBothKindsOfIntent() {
        // Log counts add up within one test. A plain intent leaves 0 lines, and the 1 expected
        // next is the total after both intents, so the app-link bundle with a target_url adds
        // exactly one.
        assertEquals(0, targetLogs(new Intent()));
        Bundle data = new Bundle();
        data.putString("target_url", "https://example.com/x");
        // init reaches its last step only when nothing before it threw
        assertEquals(1, targetLogs(new Intent().putExtra("al_applink_data", data)));
    }
}
