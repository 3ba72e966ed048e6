/*
 * Callback with two outcomes, success or failure, for a sign-in attempt.
 */
package com.calteto.games.auth;

public interface AuthListener {
    void onSuccess();
    void onFailure();
}
