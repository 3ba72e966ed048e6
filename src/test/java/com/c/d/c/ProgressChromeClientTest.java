/*
 * Robolectric test of the WebChromeClient installed by ProgressHost. Loading a page shows a
 * ProgressDialog and loads the URL into the WebView. Progress above 50 dismisses the dialog and
 * clears the host's reference to it.
 */
package com.c.d.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressChromeClientTest {

    @Test
    public void dismissesTheDialogOncePastHalfway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressHost host = new ProgressHost(activity);
        // load both shows the dialog and starts the WebView on the URL, which the next lines
        // check.
        host.load("http://localhost/page");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://localhost/page", shadowOf(host.webView).getLastLoadedUrl());
        WebChromeClient client = shadowOf(host.webView).getWebChromeClient();

        client.onProgressChanged(host.webView, 50);
        assertTrue(dialog.isShowing());
        // 50 keeps the dialog and 51 dismisses it, so the cutoff is strictly above half.
        client.onProgressChanged(host.webView, 51);
        assertFalse(dialog.isShowing());
        assertNull(host.dialog);
        // A later progress report arrives with the dialog already cleared and must not fail.
        client.onProgressChanged(host.webView, 90);
    }
}
