/*
 * The event kinds whose names InterstitialTracker.sendEvent writes into its log line.
 */
package com.sponsorpay.interstitial;

public enum InterstitialEventType {
    ShowClick,
    ShowClose,
    ShowError,
    ValidationError
}
