/*
 * Builds one log line per interstitial event from the event type, the placement, the app id and
 * the offer id.
 */
package com.sponsorpay.interstitial;

import com.adsdk.credentials.OfferwallCredentials;
import com.adsdk.utils.Logger;

/**
 * Records each interstitial event in the log; no tracking server is known.
 */
public final class InterstitialTracker {

    private InterstitialTracker() {
    }

    public static void sendEvent(OfferwallCredentials credentials, String placement,
            InterstitialResponse response, InterstitialEventType type) {
        // Null credentials or a null response are allowed: the missing id is printed as null
        // rather than throwing.
        String appId = credentials != null ? credentials.getAppId() : null;
        String offerId = response != null ? response.getOfferId() : null;
        Logger.log("SPInterstitialTracker", "Event " + type + " (app " + appId + ", placement " + placement
                + ", offer " + offerId + ")");
    }
}
