/*
 * Robolectric tests of the util package on a launched TestGame. They cover asset decoding and
 * scaling, first-run preference defaults and the sound switch, text truncation, how dialog buttons
 * map to the three dialog slots, and the fallback order for the advertising id. The @After step
 * puts back the static play-services switch, because one test turns it off.
 */
package com.calteto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;

import com.calteto.engine.core.ImageScale;
import com.calteto.engine.core.TestGame;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Before
    public void start() {
        // Launching the game creates the PrefStore and the surface these utilities rely on.
        TestGame.launch();
    }

    @After
    public void restoreDevice() {
        AdvertisingIdClient.playServicesAvailable = true;
    }

    @Test
    public void bitmapLoaderDecodesAndScalesAnAssetOrAnswersNull() {
        // The 512x128 asset comes back at 1024x256, so the decode is scaled by 2. A missing asset
        // returns null instead of throwing.
        Bitmap logo = BitmapLoader.decodeAsset("images/android-logo-mask.png", new ImageScale(1024, 256, 512, 128, true));
        assertEquals(1024, logo.getWidth());
        assertEquals(256, logo.getHeight());
        assertNull(BitmapLoader.decodeAsset("img/none.png", new ImageScale(1, 1, 1, 1, true)));

        // Before Honeycomb the decode is immutable, and at scale one createBitmap hands it back.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
        try {
            Bitmap same = BitmapLoader.decodeAsset("images/android-logo-mask.png", new ImageScale(512, 128, 512, 128, true));
            // The bitmap handed back must still be usable and not recycled, even though it is the
            // decoded bitmap itself.
            assertFalse(same.isRecycled());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void firstRunWritesTheDefaultsAndSoundOffPlaysNothing() {
        // A first launch stores "init" as 1, leaves the game unrated and turns sound on.
        assertEquals(1, PrefStore.getInt("init"));
        assertFalse(PrefStore.isRated());
        assertTrue(PrefStore.isSound());

        SoundPlayer player = new SoundPlayer();
        // With sound on, playSound returns a non-zero value. With sound off, the same call returns
        // 0.
        assertNotEquals(0, player.playSound(false, 1));
        PrefStore.setSound(false);
        assertEquals(0, player.playSound(false, 1));
    }

    /**
     * Shows a dialog with n buttons named b0, b1 and so on. It returns the texts in the negative,
     * neutral and positive slots, with "" for a slot whose button is not shown.
     */
    private static String[] buttons(int n) {
        DialogButton[] buttons = new DialogButton[n];
        for (int i = 0; i < n; i++) {
            buttons[i] = new DialogButton("b" + i) {
                public void onPressed() {
                }
            };
        }
        MiscUtils.showDialog("?", buttons);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String[] shown = new String[3];
        int[] which = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        for (int i = 0; i < 3; i++) {
            CharSequence text = d.getButton(which[i]).getText();
            shown[i] = d.getButton(which[i]).isShown() ? text.toString() : "";
        }
        return shown;
    }

    @Test
    public void truncateToWidthLeavesOnlyDotsWhenNoCharacterFits() {
        Paint paint = new Paint();
        paint.setTextSize(30);
        // A width of 5 px at text size 30 fits no character, so only the two dots remain.
        assertEquals("..", NumberRenderer.truncateToWidth("1. Jumper Jack", 5, paint));
    }

    @Test
    public void showDialogPlacesOneTwoOrThreeButtonsNegativeNeutralPositive() {
        // One button goes to the neutral slot. Two buttons take negative and positive. Three
        // buttons fill negative, neutral and positive in order.
        assertEquals("[, b0, ]", Arrays.toString(buttons(1)));
        assertEquals("[b0, , b1]", Arrays.toString(buttons(2)));
        assertEquals("[b0, b1, b2]", Arrays.toString(buttons(3)));
    }

    @Test
    public void advertisingIdComesFromTheClientOnceThenFromStoreElseATimestamp() throws Exception {
        // The first answer can arrive on another thread, so the queue is polled with a 5 s
        // timeout.
        final BlockingQueue<String> ids = new ArrayBlockingQueue<String>(3);
        MiscUtils.IdCallback callback = new MiscUtils.IdCallback() {
            public void onResult(String advId) {
                ids.add(advId);
            }
        };
        MiscUtils.fetchAdvertisingId(callback);
        String first = ids.poll(5, TimeUnit.SECONDS);
        assertFalse(first.startsWith("timestamp:"));
        AdvertisingIdClient.playServicesAvailable = false;
        MiscUtils.fetchAdvertisingId(callback);
        // With play services off, the stored id comes back before fetchAdvertisingId returns,
        // which is why a poll without waiting finds it.
        assertEquals(first, ids.poll());

        // With the stored "dIdQ" emptied and play services still off, the id becomes "timestamp:"
        // followed by 40 upper-case hex digits.
        PrefStore.setString("dIdQ", "");
        MiscUtils.fetchAdvertisingId(callback);
        assertTrue(ids.poll(5, TimeUnit.SECONDS).matches("timestamp:[0-9A-F]{40}"));
    }
}
