/*
 * The states an interstitial can be in; this enum has only one.
 */
package com.sponsorpay.interstitial;

public enum InterstitialState {
    READY_TO_CHECK_OFFERS
}
