/*
 * Main-thread handler that does the view work for a WebViewInterstitial by writing straight into
 * the owner's package-private fields. Message 0 carries a Context and builds a full-size,
 * JavaScript-enabled WebView inside a FrameLayout, with a close button pinned to the top right.
 * Message 1 loads the owner's stored HTML into that web view, so message 0 must be handled first.
 */
package com.sponsorpay.interstitial.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.adsdk.ui.views.CloseButtonView;
import com.adsdk.utils.StringUtils;

final class InterstitialHandler extends Handler {

    final WebViewInterstitial owner;

    /**
     * The looper decides which thread runs handleMessage. WebViewInterstitial passes the main
     * looper because Android views must be created and touched on the UI thread.
     */
    InterstitialHandler(WebViewInterstitial owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Context ctx = (Context) msg.obj;
                owner.webView = new WebView(ctx);
                owner.container = new FrameLayout(ctx);
                owner.closeButton = new CloseButtonView(ctx);

                final int closeButtonSize = owner.closeButton.getSize();

                LayoutParams closeButtonLayoutParams = new LayoutParams(
                        closeButtonSize, closeButtonSize, Gravity.TOP | Gravity.RIGHT);
                owner.closeButton.setLayoutParams(closeButtonLayoutParams);

                LayoutParams webViewLayoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                owner.webView.setLayoutParams(webViewLayoutParams);

                // The web view is added before the button so that the close button draws above it.
                owner.container.addView(owner.webView);
                owner.container.addView(owner.closeButton);

                owner.closeButton.setOnClickListener(owner);

                owner.webView.getSettings().setJavaScriptEnabled(true);

                // An existing client is kept, so a client already set on the owner survives
                // re-initialisation.
                if (owner.webViewClient == null) {
                    owner.webViewClient = new InterstitialWebViewClient(owner);
                }

                owner.webView.setWebViewClient(owner.webViewClient);

                owner.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                break;

            case 1:
                // Nothing is loaded when StringUtils finds no HTML. Otherwise the page is rendered
                // as UTF-8 with no base URL.
                if (StringUtils.isNotEmpty(owner.htmlData)) {
                    owner.webView.loadDataWithBaseURL(null, owner.htmlData, null, "UTF-8", null);
                }
                break;

            default:
                break;
        }
    }
}
