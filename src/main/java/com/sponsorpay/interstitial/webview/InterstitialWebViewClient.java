package com.sponsorpay.interstitial.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands every link clicked in the interstitial to the offer wall.
 */
final class InterstitialWebViewClient extends WebViewClient {

    final WebViewInterstitial owner;

    InterstitialWebViewClient(WebViewInterstitial owner) {
        super();
        this.owner = owner;
    }

    /**
     * Returning true stops the WebView from loading the link itself, so the page never navigates
     * away.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        owner.openOfferwall(Uri.parse(url));
        return true;
    }
}
