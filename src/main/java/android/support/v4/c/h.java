package android.support.v4.c;

import android.view.View;

class h {
    static boolean a(View view) {
        return view.hasOverlappingRendering();
    }
}
