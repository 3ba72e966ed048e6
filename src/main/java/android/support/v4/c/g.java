package android.support.v4.c;

import android.graphics.Paint;
import android.view.View;

class g {
    static void a(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    static int a(View view) {
        return view.getLayerType();
    }

    static void a(View view, boolean enabled) {
        view.setSaveFromParentEnabled(enabled);
    }
}
