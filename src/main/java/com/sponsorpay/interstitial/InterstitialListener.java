/*
 * Callbacks InterstitialClient invokes when an interstitial closes or fails.
 */
package com.sponsorpay.interstitial;

public interface InterstitialListener {

    void onInterstitialClosed(InterstitialCloseReason reason);

    void onInterstitialError(String errorMessage);
}
