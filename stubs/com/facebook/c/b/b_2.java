// Stand-in for a Facebook SDK event logger (obfuscated com.facebook.c.b.b_2), constructed with the
// activity and never called afterwards: there is no Facebook service here.
package com.facebook.c.b;

import android.content.Context;

public class b_2 {
    public b_2(Context context) {
    }
}
