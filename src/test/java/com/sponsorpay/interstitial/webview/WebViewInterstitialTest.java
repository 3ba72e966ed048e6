/*
 * Robolectric tests of the interstitial client and WebViewInterstitial, with log lines read back
 * through ShadowLog by tag. The first test sends every event type and counts tracker and client
 * logs. The others reach the adapter's interstitial through reflection, run its init, and check
 * that the close button detaches the container and that a clicked link starts the offerwall with
 * the link's placement id while the SDK credentials stay unchanged.
 */
package com.sponsorpay.interstitial.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adsdk.MarketplaceSdk;
import com.adsdk.mediation.marketplace.MarketplaceInterstitialAdapter;
import com.sponsorpay.interstitial.InterstitialClient;
import com.sponsorpay.interstitial.InterstitialEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterstitialTest {

    private static List<String> logs(String tag) {
        // Returns the message text of every log line recorded under the tag, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void eachEventIsTrackedAndErrorsAreLogged() {
        // Sends every event type with a null first argument. There are four tracked lines, from
        // ShowClick first to ValidationError last, and the client itself logs two lines.
        for (InterstitialEventType type : InterstitialEventType.values()) {
            InterstitialClient.instance.onEvent(null, type, "bad " + type);
        }
        List<String> tracked = logs("SPInterstitialTracker");
        assertEquals(4, tracked.size());
        assertTrue(tracked.get(0).startsWith("Event ShowClick"));
        assertTrue(tracked.get(3).startsWith("Event ValidationError"));
        assertEquals(2, logs("SPInterstitialClient").size());
    }

    /**
     * The adapter must prepare first. Its private "interstitial" field is read by reflection, and
     * after onInit the main looper is drained so that the posted view setup has run.
     */
    private static WebViewInterstitial prepared(Activity activity) throws Exception {
        MarketplaceInterstitialAdapter adapter = new MarketplaceInterstitialAdapter();
        assertTrue(adapter.prepare(activity));
        Field field = MarketplaceInterstitialAdapter.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        WebViewInterstitial interstitial = (WebViewInterstitial) field.get(adapter);
        interstitial.onInit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return interstitial;
    }

    @Test
    public void initBuildsTheViewsAndCloseDetachesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewInterstitial interstitial = prepared(activity);
        assertSame(interstitial.container, interstitial.webView.getParent());
        assertSame(interstitial.container, interstitial.closeButton.getParent());
        FrameLayout parent = new FrameLayout(activity);
        // Gives the container a parent, so that the later click can be seen to detach it.
        parent.addView(interstitial.container);

        interstitial.closeButton.performClick();

        // The click removes the container from its parent and writes exactly one log line under
        // "BaseInterstitial".
        assertNull(interstitial.container.getParent());
        assertEquals(1, logs("BaseInterstitial").size());
    }

    @Test
    public void aClickedLinkOpensTheOfferwallAndKeepsTheCredentials() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewInterstitial interstitial = prepared(activity);
        interstitial.activity = activity;
        // Starts the SDK with known credentials, so the test can check they are still in place
        // after the link click.
        MarketplaceSdk.start("app", "user", "secret", activity);

        // The link carries its own id and userId. The started intent takes only placementId "p1"
        // from it, and the stored appId stays "app".
        shadowOf(interstitial.webView).getWebViewClient().shouldOverrideUrlLoading(interstitial.webView,
                "https://offer.test/?id=other&userId=u2&placementId=p1");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("p1", intent.getStringExtra("placementId"));
        assertEquals("app", MarketplaceSdk.getCredentials().getAppId());
    }
}
