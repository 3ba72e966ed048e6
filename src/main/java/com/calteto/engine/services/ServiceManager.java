package com.calteto.engine.services;

import android.app.Activity;
import android.content.Intent;

/**
 * A service a game can hand to GameActivity; it is connected on start, released on destroy and
 * sees every activity result.
 */
public interface ServiceManager {

    void connect(Activity activity);

    void release();

    /**
     * Gets the results of every request code, so ignore codes this service never started.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
