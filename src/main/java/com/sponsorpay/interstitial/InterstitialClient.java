/*
 * Process-wide singleton that turns interstitial display events into tracking calls, state resets
 * and listener callbacks. Each event first goes to the tracker with the stored credentials and
 * placement. Click, close and show-error events then return the state to READY_TO_CHECK_OFFERS,
 * which also drops the held activity.
 */
package com.sponsorpay.interstitial;

import android.app.Activity;

import com.adsdk.credentials.OfferwallCredentials;
import com.adsdk.utils.Logger;

public class InterstitialClient {

    /**
     * This is the only instance, because the constructor is private.
     */
    public static final InterstitialClient instance = new InterstitialClient();
    private InterstitialState state = InterstitialState.READY_TO_CHECK_OFFERS;
    private InterstitialListener listener;
    private String placement;
    private Activity activity;
    private OfferwallCredentials credentials;

    private InterstitialClient() {
    }

    private void setState(InterstitialState newState) {
        state = newState;
        // Entering READY_TO_CHECK_OFFERS releases the activity reference. Other states leave it in
        // place.
        switch (state) {
            case READY_TO_CHECK_OFFERS:
                activity = null;
                break;
        }
    }

    public void onEvent(InterstitialResponse response, InterstitialEventType eventType, String eventMessage) {
        InterstitialTracker.sendEvent(credentials, placement, response, eventType);

        switch (eventType) {
            case ShowClick:
                setState(InterstitialState.READY_TO_CHECK_OFFERS);
                if (listener != null) {
                    listener.onInterstitialClosed(InterstitialCloseReason.ReasonUserClickedOnAd);
                }
                break;
            case ShowClose:
                setState(InterstitialState.READY_TO_CHECK_OFFERS);
                if (listener != null) {
                    listener.onInterstitialClosed(InterstitialCloseReason.ReasonUserClosedAd);
                }
                break;
            // ShowError falls through into ValidationError, so it also logs and notifies the
            // listener. Only ShowError resets the state.
            case ShowError:
                setState(InterstitialState.READY_TO_CHECK_OFFERS);
            case ValidationError:
                Logger.error("SPInterstitialClient", "An error occurred. Message: " + eventMessage);
                if (listener != null) {
                    listener.onInterstitialError(eventMessage);
                }
                break;
        }
    }

}
