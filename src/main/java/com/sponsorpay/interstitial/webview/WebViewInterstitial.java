/*
 * Interstitial that renders offer HTML in a web view that InterstitialHandler builds on the main
 * thread, filling the package-private view fields below. onInit posts the context so the views get
 * built. A click on the close button notifies the base class, then detaches the container and
 * clears the HTML. openOfferwall reads the app, user and placement ids from a URI, starts the SDK
 * for that app, restarts it with the stored credentials and opens the offer wall.
 */
package com.sponsorpay.interstitial.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.adsdk.MarketplaceSdk;
import com.adsdk.ads.OfferwallIntentFactory;
import com.adsdk.ads.interstitial.base.BaseInterstitial;
import com.adsdk.credentials.OfferwallCredentials;
import com.adsdk.mediation.marketplace.MarketplaceInterstitialAdapter;
import com.adsdk.ui.views.CloseButtonView;
import com.adsdk.utils.Logger;
import com.adsdk.utils.StringUtils;

/**
 * A {@link BaseInterstitial} implementation that displays interstitial offers
 * in a {@link WebView} with a close button on top of it.
 */
public class WebViewInterstitial extends
        BaseInterstitial<MarketplaceInterstitialAdapter> implements View.OnClickListener {

    WebView webView;
    FrameLayout container;
    CloseButtonView closeButton;
    Activity activity;
    WebViewClient webViewClient;
    String htmlData;

    /**
     * Bound to the main looper, so view creation and loading run on the UI thread whichever thread
     * calls onInit.
     */
    private Handler handler = new InterstitialHandler(this, Looper.getMainLooper());

    /**
     * Opens the offer wall for the app and user given in the URI's query,
     * then starts the SDK again with the current credentials.
     */
    void openOfferwall(Uri uri) {
        OfferwallCredentials credentials = MarketplaceSdk.getCredentials();
        String appId = uri.getQueryParameter("id");
        String userId = uri.getQueryParameter("userId");
        String placementId = uri.getQueryParameter("placementId");
        // Both app and user ids must be present. placementId may be missing and is passed on as it
        // is.
        if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(userId)) {
            String token = MarketplaceSdk.start(appId, userId, "", activity);
            // Restarting with the stored credentials after taking the token for the URI's app puts
            // the SDK back on the host app's identity.
            MarketplaceSdk.start(credentials.getAppId(), credentials.getUserId(), credentials.getSecurityToken(),
                    activity);
            Intent intent = OfferwallIntentFactory.createIntent(token, activity.getApplicationContext(), false, "",
                    null, placementId);
            activity.startActivity(intent);
        } else {
            Logger.log("MarketPlaceInterstitial", "App and user ID, must no be empty. Offerwall cannot open.");
        }
    }

    public WebViewInterstitial(MarketplaceInterstitialAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void onInit(Context context) {
        handler.obtainMessage(0, context).sendToTarget();
    }

    private void detachContainer() {
        if (container != null) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                // This removes every child of the parent, not only the container.
                parent.removeAllViews();
            }
        }
        htmlData = null;
    }

    @Override
    public void onClick(View v) {
        closeInterstitial();
    }

    private void closeInterstitial() {
        // Listeners are told about the close before the views are detached.
        notifyClose();
        detachContainer();
    }
}
