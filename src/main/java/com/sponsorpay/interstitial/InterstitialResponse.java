/*
 * Read-only holder for an offer's id, status and raw JSON. InterstitialClient forwards it
 * unchanged to the tracker.
 */
package com.sponsorpay.interstitial;

import org.json.JSONObject;

public final class InterstitialResponse {

    private String offerId;

    private String status;

    private JSONObject json;

    public final String getOfferId() {
        return offerId;
    }

    public final String getStatus() {
        return status;
    }

    public final JSONObject getJson() {
        return json;
    }
}
