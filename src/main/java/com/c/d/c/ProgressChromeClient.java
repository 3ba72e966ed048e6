package com.c.d.c;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

    final ProgressHost host;

    ProgressChromeClient(ProgressHost host) {
        super();
        this.host = host;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        // The first update past 50 dismisses the dialog; onLoaded clears it, so this runs once.
        if(progress > 50 && this.host.dialog != null) {
            this.host.dialog.dismiss();
            ProgressHost.onLoaded(host);
        }

        super.onProgressChanged(webView, progress);
    }
}
