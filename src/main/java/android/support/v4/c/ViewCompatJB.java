/*
 * Returns what the view reports from hasOverlappingRendering, with no platform-level check.
 */
package android.support.v4.c;

import android.view.View;

class ViewCompatJB {
    static boolean hasOverlappingRendering(View view) {
        return view.hasOverlappingRendering();
    }
}
