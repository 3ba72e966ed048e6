// Stand-in for the ad SDK's entry point (com.adsdk.MarketplaceSdk, outside code): start keeps the
// credentials it is given as the current ones and answers a token naming the app and user.
package com.adsdk;

import android.app.Activity;

import com.adsdk.credentials.OfferwallCredentials;

public final class MarketplaceSdk {

    public static final String VERSION = "stub";

    private static OfferwallCredentials credentials;

    private MarketplaceSdk() {
    }

    public static OfferwallCredentials getCredentials() {
        return credentials;
    }

    public static String start(String appId, String userId, String securityToken, Activity activity) {
        credentials = new OfferwallCredentials(appId, userId, securityToken);
        return appId + "/" + userId;
    }
}
