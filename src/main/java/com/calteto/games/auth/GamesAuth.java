/*
 * Reports whether the player is signed in to the games service and starts a sign-in when needed.
 * An existing session is answered on the UI thread. Otherwise a listener is registered on the
 * GameActivity before signIn runs, so the outcome reaches the caller through post.
 */
package com.calteto.games.auth;

import com.calteto.engine.core.GameActivity;
import com.calteto.util.PrefStore;

public class GamesAuth {
    public interface AuthCallback {
        void onResult(boolean result);
    }

    public static void ensureSignedIn(final AuthCallback callback) {
        final GameActivity activity = GameActivity.getInstance();
        GamesManager mgr = activity.getGamesManager();
        // With no manager the callback is never called, so callers must not wait on it.
        if (mgr == null) {
            return;
        }
        if (mgr.isSignedIn()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    callback.onResult(true);
                }
            });
        } else {
            GameActivity.getInstance().setListener(new AuthListener() {
                @Override
                public void onSuccess() {
                    // The stored flag makes the GamesManager constructor start sign-in
                    // automatically on later launches.
                    PrefStore.setInt("was_auth", 1);
                    GameActivity.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(true);
                        }
                    });
                }
                @Override
                public void onFailure() {
                    GameActivity.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                }
            });
            mgr.signIn();
        }
    }

}
