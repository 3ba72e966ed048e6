// Stand-in for a Facebook SDK event logger (obfuscated com.facebook.c.b.a_2), constructed with the
// activity and never called afterwards: there is no Facebook service here.
package com.facebook.c.b;

import android.content.Context;

public class a_2 {
    public a_2(Context context) {
    }
}
