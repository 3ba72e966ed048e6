/**
 * Stand-in for the StartApp SDK's entry point: init remembers the app id; the stand-in ads fail
 * to load while it is empty.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    private static String appId = "";

    /**
     * Only applicationId is kept, whereas the real SDK also uses developerId and returnAds.
     */
    public static void init(Context context, String developerId, String applicationId, boolean returnAds) {
        appId = applicationId == null ? "" : applicationId;
    }

    public static boolean hasAppId() {
        return !appId.isEmpty();
    }
}
