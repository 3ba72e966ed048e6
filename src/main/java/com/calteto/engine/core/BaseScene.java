/*
 * configure turns the raw surface size and the requested orientation into screen, design and
 * scaled sizes plus an ImageScale viewport. All of these live in static fields, so drawing and
 * input code can read them without holding a reference. GameActivity writes the design size and
 * orientation in its constructor, then calls configure when surfaceChanged fires while no scene is
 * on the stack.
 */
package com.calteto.engine.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Static screen metrics shared by the display layer, and the abstract parent of every scene. The
 * metrics keep their defaults, and viewport stays null, until configure runs.
 */
public abstract class BaseScene {

    public static int scaledWidth;
    public static int scaledHeight;

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static int designWidth = 0;
    public static int designHeight = 0;

    public static ImageScale viewport;

    public static float density;
    public static float scaledDensity;

    public static int orientation;

    /**
     * The two surface sizes may arrive in either order. The larger one becomes the width for
     * landscape or sensor-landscape, and any other requested orientation is treated as portrait.
     * Example: 1080 and 1920 in landscape, with a 1280x720 design and keepAspect false, give scale
     * 1.5, scaledWidth 1920, scaledHeight 1080 and offsets 0.
     */
    public static void configure(Activity activity, float screenOrientationWidth, float screenOrientationHeight, float designWidth, float designHeight, boolean keepAspect) {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            BaseScene.screenWidth = (int) Math.max(screenOrientationWidth, screenOrientationHeight);
            BaseScene.screenHeight = (int) Math.min(screenOrientationWidth, screenOrientationHeight);
        } else {
            BaseScene.screenWidth = (int) Math.min(screenOrientationWidth, screenOrientationHeight);
            BaseScene.screenHeight = (int) Math.max(screenOrientationWidth, screenOrientationHeight);
        }

        BaseScene.viewport = new ImageScale(BaseScene.screenWidth, BaseScene.screenHeight, designWidth, designHeight, keepAspect);

        BaseScene.scaledWidth = (int) (BaseScene.viewport.scaleX * designWidth);
        BaseScene.scaledHeight = (int) (BaseScene.viewport.scaleY * designHeight);
        BaseScene.designWidth = (int) designWidth;
        BaseScene.designHeight = (int) designHeight;

        density = activity.getResources().getDisplayMetrics().density;
        scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
    }

    public abstract void render(DrawCanvas canvas);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onTap(float x, float y);

    public abstract void onDrag(float x, float y);

}
