/*
 * Why a shown interstitial was closed, passed to onInterstitialClosed.
 */
package com.sponsorpay.interstitial;

public enum InterstitialCloseReason {
    ReasonUnknown,
    ReasonUserClickedOnAd,
    ReasonUserClosedAd,
    ReasonError
}
