// Stand-in for the ad SDK's interstitial base (com.adsdk.ads.interstitial.base.BaseInterstitial,
// outside code): holds the adapter; notifyClose only logs that the ad was closed.
package com.adsdk.ads.interstitial.base;

import android.content.Context;

import com.adsdk.utils.Logger;

public abstract class BaseInterstitial<A> {

    protected final A adapter;

    protected BaseInterstitial(A adapter) {
        this.adapter = adapter;
    }

    protected abstract void onInit(Context context);

    protected void notifyClose() {
        Logger.log("BaseInterstitial", "Interstitial closed");
    }
}
