/*
 * Wraps a MotionEvent and reports its coordinates relative to the letterboxed drawing area.
 */
package com.calteto.engine.core;

import android.view.MotionEvent;

public class InputEvent {

    private MotionEvent event;

    public InputEvent(MotionEvent event) {
        setEvent(event);
    }

    public MotionEvent getEvent() {
        return event;
    }

    public void setEvent(MotionEvent event) {
        this.event = event;
    }

    /**
     * Only the viewport offset is removed, so values stay in screen pixels; with offsetY 60, a
     * touch at y 100 gives 40. BaseScene.configure must have set viewport first.
     */
    public int getLocalX() {
        return (int) (event.getX() - BaseScene.viewport.offsetX);
    }

    public int getLocalY() {
        return (int) (event.getY() - BaseScene.viewport.offsetY);
    }
    
    public int getPointerX(int pointerIndex) {
        return (int) (event.getX(pointerIndex) - BaseScene.viewport.offsetX);
    }

    public int getPointerY(int pointerIndex) {
        return (int) (event.getY(pointerIndex) - BaseScene.viewport.offsetY);
    }

}
