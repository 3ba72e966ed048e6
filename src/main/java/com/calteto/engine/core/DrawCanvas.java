/*
 * Wraps an Android Canvas with a single Paint that every draw call shares, so a colour or alpha
 * set here stays in force for all later draws until it is changed. ScreenStackView swaps in the
 * target canvas on each frame through setCanvas.
 */
package com.calteto.engine.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawCanvas {

    private Canvas canvas;
    private Paint paint;

    public DrawCanvas() {
        canvas = new Canvas();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    public DrawCanvas(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    /**
     * The source and destination rectangles are the same size, so a region is copied without
     * scaling: drawBitmap(10, 20, 32, 32, b, 64, 0) copies b's (64,0)-(96,32) to (10,20)-(42,52).
     * Recycled bitmaps are skipped silently.
     */
    public void drawBitmap(int destX, int destY, int destWidth, int destHeight, Bitmap bitmap, int srcX, int srcY) {
        if (!bitmap.isRecycled()) {
            Rect src = new Rect(srcX, srcY, srcX + destWidth, srcY + destHeight);
            Rect dst = new Rect(destX, destY, destX + destWidth, destY + destHeight);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    public void drawText(String text, int x, int y) {
        canvas.drawText(text, x, y, paint);
    }

    public void drawRect(int left, int top, int width, int height) {
        canvas.drawRect(left, top, left + width, top + height, paint);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
    
    public void setColor(int color) {
        paint.setColor(color);
    }
    
    public Paint getPaint() {
        return this.paint;
    }

}
