/*
 * The factory callers supply; parent is null when the three-argument platform callback is used.
 */
package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface LayoutInflaterFactory {
    View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}
