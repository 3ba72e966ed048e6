/*
 * Reads app link data from an intent's "al_applink_data" bundle extra. getTargetUri returns the
 * parsed "target_url", logging an inbound navigation event, or null when either the bundle or the
 * URL is absent.
 */
package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class AppLinks {
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }

    public static Uri getTargetUri(Context context, Intent intent) {
        Uri uri = null;
        Bundle applinkData = getAppLinkData(intent);
        if (applinkData != null) {
            String targetUriString = applinkData.getString("target_url");
            if (targetUriString != null) {
                // Logged only when a target URL exists, before it is parsed.
                AppLinkTracker.logEvent(context, "al_nav_in", intent, null);
                uri = Uri.parse(targetUriString);
            }
        }
        return uri;
    }
}
