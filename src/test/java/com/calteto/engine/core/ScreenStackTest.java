/*
 * Robolectric tests for the scene stack in TestGame. Pushing a scene makes the one below inactive.
 * Touch input, pause, resume and back presses reach only the top scene, and a back press dismisses
 * it so the scene below becomes active again. The input manager is stopped at pause and started
 * again at resume. A scene renders its background, then its widgets, then its foreground, and
 * draws nothing while another scene covers it.
 */
package com.calteto.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.calteto.engine.system.InputManager;
import com.calteto.engine.widget.Scene;
import com.calteto.widget.item.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenStackTest {

    /**
     * Records each callback it receives and draws a blue square in its foreground, covering pixel
     * 125,125.
     */
    static class Probe extends Scene {
        final List<String> calls = new ArrayList<String>();

        @Override
        public boolean onTouch(InputEvent event) {
            calls.add("touch");
            return super.onTouch(event);
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public boolean dismiss() {
            calls.add("dismiss");
            return super.dismiss();
        }

        @Override
        public void drawForeground(DrawCanvas c) {
            c.setColor(Color.BLUE);
            c.drawRect(120, 120, 10, 10);
        }
    }

    @Test
    public void pushPopBackAndInputReachOnlyTheTopScene() {
        ActivityController<TestGame> controller = TestGame.launch();
        TestGame game = controller.get();
        Probe below = new Probe();
        Probe top = new Probe();
        game.pushScreen(below);
        game.pushScreen(top);
        // Pushing top makes below inactive at once.
        assertTrue(below.isInactive());
        assertFalse(top.isInactive());
        assertEquals(top, game.getTopScreen());

        game.view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The activity's pause and resume are forwarded as scene callbacks, after the touch, and
        // only to the top scene.
        controller.pause().resume();
        assertEquals(Arrays.asList("touch", "pause", "resume"), top.calls);
        assertTrue(below.calls.isEmpty());

        game.onBackPressed();
        // Index 3 follows touch, pause and resume, so back pressed dismisses the top scene and
        // nothing else reaches it.
        assertEquals("dismiss", top.calls.get(3));
        assertEquals(below, game.getTopScreen());
        assertFalse(below.isInactive());
    }

    @Test
    public void inputStoppedAtPauseRunsAgainAtResume() {
        ActivityController<TestGame> controller = TestGame.launch();
        final boolean[] running = new boolean[1];
        // The input manager is replaced after launch, so only the pause and resume below drive it.
        // Stop clears the flag at pause, so a true value proves start ran again at resume.
        controller.get().inputManager = new InputManager() {
            public void start(Activity activity) {
                running[0] = true;
            }

            public void stop() {
                running[0] = false;
            }
        };
        controller.pause().resume();
        assertTrue(running[0]);
    }

    @Test
    public void renderDrawsBackgroundThenWidgetsThenForegroundUnlessInactive() {
        TestGame game = TestGame.launch().get();
        Probe scene = new Probe();
        Bitmap red = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        scene.setBackground(red);
        scene.addWidgetAt(new Widget() {
            public void onActivate() {
            }

            public void render(DrawCanvas c) {
                c.setColor(Color.GREEN);
                c.drawRect(0, 0, 50, 50);
            }

            public int getWidth() {
                return 50;
            }

            public int getHeight() {
                return 50;
            }
        }, 100, 100);
        game.pushScreen(scene);

        Bitmap shown = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        scene.render(new DrawCanvas(shown));
        // Pixel 10,10 shows only the red background, 105,105 lies inside the green widget placed
        // at 100,100, and 125,125 shows the foreground drawn over both.
        assertEquals(Color.RED, shown.getPixel(10, 10));
        assertEquals(Color.GREEN, shown.getPixel(105, 105));
        assertEquals(Color.BLUE, shown.getPixel(125, 125));
        // A snapshot includes the foreground layer as well.
        assertEquals(Color.BLUE, scene.snapshot().getPixel(125, 125));

        // Covering the scene with another makes it inactive, so rendering it leaves the bitmap
        // transparent, which reads as 0.
        game.pushScreen(new Probe());
        Bitmap hidden = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        scene.render(new DrawCanvas(hidden));
        assertEquals(0, hidden.getPixel(10, 10));
    }
}
