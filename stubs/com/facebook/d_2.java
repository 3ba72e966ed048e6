// Stand-in for the Facebook SDK's callback manager (obfuscated com.facebook.d_2, created by
// d_2.a_2.a()): it takes activity results; nothing registers callbacks here, so none is handled.
package com.facebook;

import android.content.Intent;

public interface d_2 {
    boolean a(int requestCode, int resultCode, Intent data);

    final class a_2 {
        public static d_2 a() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
