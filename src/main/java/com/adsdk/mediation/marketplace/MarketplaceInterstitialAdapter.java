/*
 * Mediation adapter for the web-view interstitial. prepare builds a WebViewInterstitial bound to
 * this adapter and always succeeds. The other overrides report a fixed network name and the SDK
 * version.
 */
package com.adsdk.mediation.marketplace;

import android.app.Activity;

import com.adsdk.MarketplaceSdk;
import com.sponsorpay.interstitial.webview.WebViewInterstitial;
import com.adsdk.mediation.InterstitialAdapter;

public class MarketplaceInterstitialAdapter extends InterstitialAdapter {

	private WebViewInterstitial interstitial;

	@Override
	public boolean prepare(Activity activity) {
		this.interstitial = new WebViewInterstitial(this);
		return true;
	}

	@Override
	public String getNetworkName() {
		return "Fyber";
	}

	@Override
	public String getVersion() {
		return MarketplaceSdk.VERSION;
	}
}
