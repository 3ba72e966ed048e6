package com.calteto.engine.system;

import android.content.Context;

/**
 * Broadcast receivers a game can hand to GameActivity: registered on start, unregistered on pause
 * and told on resume.
 */
public interface ReceiverManager {

    void register(Context context);

    void unregister(Context context);

    /**
     * Called on every resume, after a pause has unregistered the receivers.
     */
    void resume(Context context);

}
