/*
 * Tests ImageScale for a screen size and an image size. With the last argument false it uses one
 * scale for both axes and centres the spare space; with true it scales each axis on its own and
 * uses no offset.
 */
package com.calteto.engine.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageScaleTest {

    @Test
    public void letterboxKeepsOneScaleAndCentresTheSpareSpace() {
        // 1080/720 = 1.5 and 2160/1280 = 1.6875; the smaller, 1.5, is used, so 1280 becomes 1920,
        // and the 240 left over gives an offset of 120.
        ImageScale tall = new ImageScale(1080, 2160, 720, 1280, false);
        assertEquals(1.5f, tall.scaleX, 0f);
        assertEquals(1.5f, tall.scaleY, 0f);
        assertEquals(0, tall.offsetX);
        assertEquals(120, tall.offsetY);

        // 1000/800 = 1.25 and 480/480 = 1, so 1 wins and the 200 spare pixels split into an offset
        // of 100.
        ImageScale wide = new ImageScale(1000, 480, 800, 480, false);
        assertEquals(1f, wide.scaleY, 0f);
        assertEquals(100, wide.offsetX);
        assertEquals(0, wide.offsetY);
    }

    @Test
    public void keepAspectStretchesEachAxisWithNoOffset() {
        // Each axis keeps its own ratio: 1000/800 = 1.25 and 480/240 = 2.
        ImageScale s = new ImageScale(1000, 480, 800, 240, true);
        assertEquals(1.25f, s.scaleX, 0f);
        assertEquals(2f, s.scaleY, 0f);
        assertEquals(0, s.offsetX + s.offsetY);
    }
}
