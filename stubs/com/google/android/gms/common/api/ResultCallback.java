// Stand-in for the games service's result callback (the SDK's ResultCallback):
// onResult(result) receives the answer to a pending request.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
