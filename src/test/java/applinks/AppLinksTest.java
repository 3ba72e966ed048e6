/*
 * Robolectric tests for AppLinks.getTargetUri. They check that the target URL nested in the
 * al_applink_data bundle comes back as a Uri and that one navigation record is logged under the
 * tracker's tag. An intent with no app-link data yields null and logs nothing.
 */
package applinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    @Test
    public void targetUrlIsReturnedAndNavigationRecorded() {
        Bundle data = new Bundle();
        data.putString("target_url", "https://example.com/level/3");
        // The URL sits under target_url inside a bundle stored as the al_applink_data extra, not
        // directly on the intent.
        Intent intent = new Intent().putExtra("al_applink_data", data);

        Uri uri = AppLinks.getTargetUri(RuntimeEnvironment.getApplication(), intent);

        assertEquals(Uri.parse("https://example.com/level/3"), uri);
        assertEquals(1, ShadowLog.getLogsForTag(AppLinkTracker.TAG).size());
        String record = ShadowLog.getLogsForTag(AppLinkTracker.TAG).get(0).msg;
        // The record must begin with the al_nav_in event name and carry the target_url pair.
        assertTrue(record, record.startsWith("al_nav_in ") && record.contains("target_url=https://example.com/level/3"));
    }

    @Test
    public void intentWithoutAppLinkGivesNullAndRecordsNothing() {
        assertNull(AppLinks.getTargetUri(RuntimeEnvironment.getApplication(), new Intent()));
        // An empty log shows that recording happens only when an app link is found.
        assertTrue(ShadowLog.getLogsForTag(AppLinkTracker.TAG).isEmpty());
    }
}
