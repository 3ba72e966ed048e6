// Stand-in for the Facebook SDK's initialiser (obfuscated com.facebook.k): there is no SDK here,
// so init only calls its callback back.
package com.facebook;

import android.content.Context;

public final class k {
    public interface a_2 {
        void a();
    }

    public static void a(Context context, a_2 callback) {
        if (callback != null) {
            callback.a();
        }
    }
}
