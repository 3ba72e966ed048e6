/*
 * Computes the scale and the centring offsets that map a design-sized layout onto the screen.
 */
package com.calteto.engine.core;

public class ImageScale {

    public float scaleX;
    public float scaleY;

    public int offsetY;
    public int offsetX;

    public ImageScale(float screenWidth, float screenHeight, float designWidth, float designHeight, boolean keepAspect) {
        scaleX = scaleY = 1.f;

        float scaleWidth = screenWidth / designWidth;
        float scaleHeight = screenHeight / designHeight;

        // keepAspect true scales each axis separately to fill the screen and leaves both offsets
        // at 0. False picks one scale that fits both axes and centres the result. Example: a
        // 1920x1200 screen and a 1280x720 design give a width scale of 1.5 and a height of 1080,
        // which is at most 1200, so both scales are 1.5, offsetX 0 and offsetY 60.
        if (keepAspect) {
            scaleX = scaleWidth;
            scaleY = scaleHeight;
        } else {
            // scale so width fills
            float predictedHeight = designHeight * scaleWidth;

            if (predictedHeight <= screenHeight) {
                // this scale works
                scaleX = scaleWidth;
                scaleY = scaleWidth;
            } else {
                // if not use the height scale instead
                scaleX = scaleHeight;
                scaleY = scaleHeight;
            }

            offsetX = (int) Math.abs((screenWidth - (scaleX * designWidth)) / 2);
            offsetY = (int) Math.abs((screenHeight - (scaleY * designHeight)) / 2);
        }
    }

}
