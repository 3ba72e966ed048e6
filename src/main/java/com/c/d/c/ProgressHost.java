package com.c.d.c;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView and the progress dialog shown while it loads; its ProgressChromeClient dismisses the
 * dialog once the page is half loaded.
 */
public final class ProgressHost {

    final WebView webView;
    ProgressDialog dialog;

    public ProgressHost(Context context) {
        super();
        this.webView = new WebView(context);
        // The chrome client keeps this host, so it can reach whichever dialog is current.
        this.webView.setWebChromeClient(new ProgressChromeClient(this));
    }

    public void load(String url) {
        // Each load shows a new dialog and stores it where the chrome client can find it.
        this.dialog = ProgressDialog.show(this.webView.getContext(), null, "Loading...");
        this.webView.loadUrl(url);
    }

    // The dialog is gone: later progress updates leave it alone.
    static void onLoaded(ProgressHost host) {
        host.dialog = null;
    }
}
