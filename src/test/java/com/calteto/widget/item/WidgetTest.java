/*
 * Robolectric tests of widgets on an empty scene pushed onto a launched TestGame. They cover tap
 * handling on ImageToggle, including dropping quick repeats and ignoring a release outside the
 * widget, pressed state among overlapping widgets, scrolling in WidgetGroup, circular hit tests,
 * starting a FrameLoop subclass, and drawing TextLabel and NumberedItem. Touches go through the
 * scene, or straight to the group, as InputEvents made from MotionEvents.
 */
package com.calteto.widget.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.core.InputEvent;
import com.calteto.engine.core.TestGame;
import com.calteto.engine.widget.Scene;
import com.calteto.games.auth.RankEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** A toggle with a platform asset image (512x128) as its off and on art. */
    static class Toggle extends ImageToggle {
        /**
         * How many times onActivate has run.
         */
        int fired;

        Toggle() {
            super(new String[] {"images/android-logo-mask.png", "images/android-logo-mask.png"});
        }

        @Override
        public void onActivate() {
            fired++;
        }
    }

    private Scene scene = new Scene() {
    };

    @Before
    public void start() {
        // The scene has to be on the screen stack before widgets are added to it or touched.
        TestGame.launch().get().pushScreen(scene);
    }

    private static InputEvent touch(int action, float x, float y) {
        return new InputEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void toggleFiresOnceOnReleaseInsideAndDropsQuickRepeats() throws Exception {
        Toggle toggle = new Toggle();
        scene.addWidgetAt(toggle, 100, 100);
        scene.onTouch(touch(MotionEvent.ACTION_DOWN, 110, 110));
        assertEquals(0, toggle.fired);
        scene.onTouch(touch(MotionEvent.ACTION_UP, 110, 110));
        // The action fires on release, not on press.
        assertEquals(1, toggle.fired);

        scene.onTouch(touch(MotionEvent.ACTION_DOWN, 110, 110));
        scene.onTouch(touch(MotionEvent.ACTION_UP, 110, 110));
        // An immediate second tap is dropped.
        assertEquals(1, toggle.fired);

        Thread.sleep(60);
        scene.onTouch(touch(MotionEvent.ACTION_DOWN, 110, 110));
        // After 60 ms a new tap would count, but a release at (90, 90) lies outside the widget
        // placed at (100, 100), so it does not fire.
        scene.onTouch(touch(MotionEvent.ACTION_UP, 90, 90));
        assertEquals(1, toggle.fired);
        scene.onTouch(touch(MotionEvent.ACTION_DOWN, 110, 110));
        scene.onTouch(touch(MotionEvent.ACTION_UP, 110, 110));
        // A full tap inside after the pause fires again.
        assertEquals(2, toggle.fired);
    }

    @Test
    public void onlyTheFirstPressedWidgetKeepsThePressedState() {
        Toggle first = new Toggle();
        Toggle second = new Toggle();
        scene.addWidgetAt(first, 0, 0);
        scene.addWidgetAt(second, 0, 0);
        // Both widgets sit at (0, 0) and overlap the touch. Only the first one added stays enabled
        // after the press.
        scene.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
    }

    @Test
    public void groupScrollsWithinItsContentAndTouchesChildrenInScrolledCoordinates() throws Exception {
        // The group is 600x100, and the 128 px tall child at y 300 ends its content at y 428.
        WidgetGroup group = new WidgetGroup(600, 100);
        scene.addWidgetAt(group, 0, 0);
        Toggle child = new Toggle();
        group.addChildAt(child, 0, 300);

        // Unscrolled, a local y of 50 is content y 50, far above the child, so nothing fires.
        group.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 50));
        group.onTouch(touch(MotionEvent.ACTION_UP, 5, 50));
        assertEquals(0, child.fired);

        // Scrolled to the end of the content: local y 50 is content y 378, inside the child.
        group.scrollBy(1000);
        group.onTouch(touch(MotionEvent.ACTION_UP, 5, 50));
        group.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 50));
        group.onTouch(touch(MotionEvent.ACTION_UP, 5, 50));
        assertEquals(1, child.fired);
    }

    @Test
    public void circularWidgetHitsAroundItsCentre() {
        Toggle round = new Toggle();
        round.setPosX(100);
        round.setPosY(100);
        round.setCircular(true);
        // The 512x128 art placed at (100, 100) has its centre at (356, 164). Point (600, 220) is
        // about 250 px from that centre and hits, while (90, 90) lies outside the widget's box.
        assertTrue(round.handleTouch(600, 220, Widget.ACTION_PRESS));
        assertFalse(round.handleTouch(90, 90, Widget.ACTION_PRESS));
    }

    /** A loop with a field of its own, read on the loop thread. */
    static class NamedLoop extends FrameLoop {
        /**
         * The field is set by its initializer and read by onStart on the loop thread. seen equals
         * "loop" only if the initializer ran before that thread read the field.
         */
        String name = "loop";
        String seen;

        NamedLoop() {
            super(100);
        }

        @Override
        public void onStart() {
            seen = name;
        }

        @Override
        public boolean update() {
            return false;
        }

        @Override
        public void render() {
        }
    }

    @Test
    public void frameLoopRunsOnceStartedWithItsSubclassFieldsSet() throws Exception {
        NamedLoop loop = new NamedLoop();
        loop.start();
        // Waits at most 2 s for the loop thread before seen is read.
        loop.join(2000);
        assertEquals("loop", loop.seen);
    }

    /**
     * Counts exact colour matches over every pixel of the bitmap.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textLabelAndNumberedItemDrawTheirText() {
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setColor(Color.WHITE);
        TextLabel label = new TextLabel("Jumper", 0, paint);
        assertTrue(label.getWidth() > 30);
        Bitmap b = Bitmap.createBitmap(label.getWidth(), label.getHeight(), Bitmap.Config.ARGB_8888);
        label.render(new DrawCanvas(b));
        // The white text has to cover more than 20 pixels of the label's own bitmap.
        assertTrue(count(b, Color.WHITE) > 20);

        RankEntry entry = new RankEntry("Ann", "120", 3);
        entry.setHighlighted(true);
        NumberedItem item = new NumberedItem(entry, 300, 40, Color.WHITE, Color.RED, Color.BLACK);
        Bitmap row = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        item.render(new DrawCanvas(row));
        // The highlighted row is drawn with red and without white, and black covers more than half
        // of the 300x40 = 12000 pixels, meaning more than 6000.
        assertTrue(count(row, Color.RED) > 20);
        assertEquals(0, count(row, Color.WHITE));
        assertTrue(count(row, Color.BLACK) > 300 * 40 / 2);
    }
}
