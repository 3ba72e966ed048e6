package com.calteto.engine.system;

import android.app.Activity;

/**
 * An input source a game can hand to GameActivity; it runs from onResume until onPause.
 */
public interface InputManager {

    void start(Activity activity);

    /**
     * Start and stop alternate across pauses, so start must work after stop.
     */
    void stop();

}
