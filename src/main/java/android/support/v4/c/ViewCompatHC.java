/*
 * Direct calls to View's layer-type and save-from-parent methods, with no platform-level check of
 * their own, so the caller decides when they may run.
 */
package android.support.v4.c;

import android.graphics.Paint;
import android.view.View;

class ViewCompatHC {
    static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    static int getLayerType(View view) {
        return view.getLayerType();
    }

    static void setSaveFromParentEnabled(View view, boolean enabled) {
        view.setSaveFromParentEnabled(enabled);
    }
}
