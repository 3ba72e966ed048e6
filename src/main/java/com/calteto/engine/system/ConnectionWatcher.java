package com.calteto.engine.system;

import android.content.Context;

/**
 * A connectivity check a game can hand to GameActivity; it runs on every resume.
 */
public interface ConnectionWatcher {

    /**
     * Called again on every resume, so repeated calls must be harmless.
     */
    void check(Context context);

}
