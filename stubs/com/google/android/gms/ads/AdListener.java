/**
 * Stand-in for the ad network SDK's ad listener: onAdLoaded(), onAdFailedToLoad(int),
 * onAdClosed(). Subclasses override what they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
