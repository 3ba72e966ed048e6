// Stand-in for the Facebook SDK's initialiser (the SDK's FacebookSdk): there is no SDK here,
// so sdkInitialize only calls its callback back.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
