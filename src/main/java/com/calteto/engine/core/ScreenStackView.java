/*
 * Holds the scene stack as a list whose last element is the top, draws it onto a SurfaceView, and
 * routes input and lifecycle calls. drawFrame locks the surface canvas, shifts it by the viewport
 * offset, clips it to the scaled design area and renders every scene from bottom to top, so lower
 * scenes show beneath overlays. Each touch goes to a GestureDetector, which turns taps and scrolls
 * into onTap and onDrag on the top scene, and also goes as a raw InputEvent to the top scene.
 * Lifecycle calls reach only the top scene. Logging and the readiness check go through
 * GameActivity.getInstance, so an activity must exist first.
 */
package com.calteto.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calteto.engine.widget.Scene;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class ScreenStackView extends SurfaceView implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private DrawCanvas painter;
    private GestureDetector gestureDetector;

    /**
     * The last element is the top scene; pushScreen and popScreen change the list while holding
     * its own lock.
     */
    public ArrayList<Scene> screens;

    public ScreenStackView(Context context) {
        super(context);
        // The context must implement SurfaceHolder.Callback, or this cast throws
        // ClassCastException; GameActivity does, and so it receives surfaceChanged.
        getHolder().addCallback((SurfaceHolder.Callback) context);
        setOnTouchListener(this);

        painter = new DrawCanvas();
        screens = new ArrayList<Scene>();
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Draws through painter, whose canvas drawFrame has just set to the locked surface canvas.
     */
    public void drawScreens(Canvas canvas) {
        painter.getCanvas().translate(BaseScene.viewport.offsetX, BaseScene.viewport.offsetY);
        painter.getCanvas().clipRect(0, 0, BaseScene.scaledWidth, BaseScene.scaledHeight);

        for (int i = 0; i < screens.size(); i++) {
            screens.get(i).render(painter);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // With no scenes the event is left unconsumed. Otherwise the method returns true,
        // consuming the event so the rest of the gesture is delivered here.
        if (screens.size() == 0) {
            return false;
        }

        // The detector sees each event first and may call onSingleTapUp or onScroll below; after
        // that the top scene gets the raw event.
        gestureDetector.onTouchEvent(motionEvent);

        try {
            screens.get(screens.size() - 1).onTouch(new InputEvent(motionEvent));
        } catch (NoSuchElementException e) {
            Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER TOUCH: " + e.getMessage());
        }

        return true;
    }

    /**
     * The current top is marked inactive before the new scene is added, and the new scene is
     * activated only once it is on the stack.
     */
    public void pushScreen(Scene screen) {

        if (screens.size() > 0) {
            try {
                screens.get(screens.size() - 1).deactivate();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER ADD SCREEN: " + e.getMessage());
            }
        }

        synchronized (screens) {
            screens.add(screen);
        }

        screen.activate();
    }

    /**
     * Removes the given scene wherever it sits, and removes nothing if it is absent. The scene now
     * on top is then reactivated.
     */
    public void popScreen(Scene screen) {
        synchronized (screens) {
            screens.remove(screen);
        }


        // If the removed scene was not on top, the unchanged top scene is still reactivated.
        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).reactivate();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER REMOVE SCREEN: " + e.getMessage());
            }
        }
    }
    
    /**
     * Reactivates the top scene without changing the stack; GameActivity calls this when the
     * surface changes after scenes exist.
     */
    public void refreshTopScreen() {
        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).reactivate();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER UPDATE LAST" + e.getMessage());
            }
        }
    }

    /**
     * Shows only the top scene; the scenes below it get no onShow.
     */
    public void startTopScreen() {
        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).onShow();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER START: " + e.getMessage());
            }

            Log.d(GameActivity.getInstance().getLogTag(), "SCREEN COUNT: " + screens.size());
        }
    }

    public void stopTopScreen() {
        if (screens.size() != 0) {

            try {
                screens.get(screens.size() - 1).onHide();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER STOP: " + e.getMessage());
            }

            Log.d(GameActivity.getInstance().getLogTag(), "SCREEN COUNT: " + screens.size() + "\n" + screens.toString());
        }
    }

    public void pauseTopScreen() {
        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).onPause();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER PAUSE: " + e.getMessage());
            }
        }
    }

    public void resumeTopScreen() {
        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).onResume();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER RESUME: " + e.getMessage());
            }
        }
    }

    public void restart() {
    }

    /**
     * Dismisses the top scene, if there is one; the return value is false on every path, including
     * an empty stack.
     */
    public boolean closeTopScreen() {
        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).dismiss();
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER ON CLOSE: " + e.getMessage());
            }
        }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * distanceX and distanceY are the scroll distances reported by GestureDetector, passed on unchanged.
     * Returning false leaves the gesture unconsumed.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {

        if (screens.size() != 0) {
            try {
                screens.get(screens.size() - 1).onDrag(distanceX, distanceY);
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER RESUME: " + e.getMessage());
            }
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (screens.size() != 0) {
            try {
                // Tap coordinates lose the viewport offset, as InputEvent's do, but stay in screen
                // pixels.
                screens.get(screens.size() - 1).onTap(motionEvent.getX() - BaseScene.viewport.offsetX, motionEvent.getY() - BaseScene.viewport.offsetY);
            } catch (NoSuchElementException e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER TOUCH: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * The frame is skipped while the activity reports the surface not ready or the surface is
     * missing or invalid.
     */
    public void drawFrame() {
        if (!GameActivity.getInstance().isSurfaceReady() || getHolder() == null || getHolder().getSurface() == null || !getHolder().getSurface().isValid()) {
            return;
        }

        // Locking on the holder keeps two callers from drawing at the same time.
        synchronized (getHolder()) {
            Canvas c = null;

            try {
                // lockCanvas may throw or return null. On a throw, the painter's previous canvas
                // is posted back and the frame ends; on null, nothing is drawn.
                c = getHolder().lockCanvas();
            } catch (Exception e) {
                Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER LOCK ERROR: " + e.getMessage());

                try {
                    Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER TRY UNLOCK");
                    getHolder().unlockCanvasAndPost(painter.getCanvas());
                    return;
                } catch (Exception ex) {
                    Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER UNLOCK ERROR: " + ex.getMessage());
                }
            }

            if (c != null) {
                // Scenes receive painter, whose target is now this frame's locked canvas.
                painter.setCanvas(c);

                drawScreens(painter.getCanvas());

                try {
                    // Posting the canvas releases the lock, and it runs after drawing so the whole
                    // frame appears at once.
                    getHolder().unlockCanvasAndPost(painter.getCanvas());
                } catch (Exception e) {
                    Log.d(GameActivity.getInstance().getLogTag(), "SCREEN HOLDER UNLOCK ERROR: " + e.getMessage());
                }
            }
        }
    }

}
