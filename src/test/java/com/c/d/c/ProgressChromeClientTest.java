package com.c.d.c;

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

@RunWith(RobolectricTestRunner.class)
public class ProgressChromeClientTest {

    @Test
    public void dismissesTheDialogOncePastHalfway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressHost host = new ProgressHost(activity);
        ProgressDialog dialog = host.dialog = ProgressDialog.show(activity, null, "Loading...");
        WebChromeClient client = shadowOf(host.webView).getWebChromeClient();

        client.onProgressChanged(host.webView, 50);
        assertTrue(dialog.isShowing());
        client.onProgressChanged(host.webView, 51);
        assertFalse(dialog.isShowing());
        assertNull(host.dialog);
        client.onProgressChanged(host.webView, 90);
    }
}
