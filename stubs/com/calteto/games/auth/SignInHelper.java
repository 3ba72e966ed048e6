// Stand-in for the Google Play games sign-in helper (GamesManager's SignInHelper, the helper whose
// Listener GameActivity is). There is no account service here: a user-started sign-in signs in one
// local player at once and tells the listener on the main thread.
package com.calteto.games.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignInHelper {

    public interface Listener {
        /** Sign-in failed. */
        void onSignInFailed();

        /** Signed in. */
        void onSignInSucceeded();
    }

    private static final String LOCAL_PLAYER = "Local player";

    private final GoogleApiClient client = new GoogleApiClient();
    private Listener listener;
    private boolean signedIn;
    private boolean debugLog;

    public SignInHelper(Activity activity, int clients) {
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /** GamesManager starts sign-in itself, so the helper never connects on start. */
    public void setConnectOnStart(boolean connect) {
    }

    public void setup(Listener listener) {
        this.listener = listener;
    }

    /** Reconnects a kept session. */
    public void onStart(Activity activity) {
        if (signedIn) {
            client.connect(LOCAL_PLAYER);
        }
    }

    public void onStop() {
        client.disconnect();
    }

    public boolean isSignedIn() {
        return signedIn && client.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public void beginUserInitiatedSignIn() {
        signedIn = true;
        client.connect(LOCAL_PLAYER);
        if (debugLog) {
            Log.d("SignInHelper", "signed in as " + LOCAL_PLAYER);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSignInSucceeded();
                }
            }
        });
    }

    public void signOut() {
        signedIn = false;
        client.disconnect();
    }

    public void disconnect() {
        client.disconnect();
    }

    /** A sign-in here never leaves an attempt pending, so there is nothing to reset. */
    public void reset() {
    }

    /** No sign-in screen is shown here, so no activity result belongs to the helper. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
