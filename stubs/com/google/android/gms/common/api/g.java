// Stand-in for the games service's result callback (obfuscated com.google.android.gms.common.api.g):
// a(result) receives the answer to a pending request.
package com.google.android.gms.common.api;

public interface g<R> {
    void a(R result);
}
