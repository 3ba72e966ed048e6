/*
 * Robolectric tests that check the compat helpers pass each call through to the platform objects.
 * A factory installed with LayoutInflaterCompat must be reached through the inflater's Factory2
 * and must receive the parent view. The ViewCompat layer-type, overlapping-rendering and
 * save-from-parent calls must read or change the view itself.
 */
package android.support.v4.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theInflaterFactoryDelegatesWithTheParent() {
        // A cloned inflater is used because a LayoutInflater takes a factory only once, and
        // setting one on the application's shared inflater would throw on a second use.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        FrameLayout parent = new FrameLayout(context);
        TextView made = new TextView(context);
        // A one-element array lets the lambda record the parent, since the lambda can only capture
        // effectively final locals.
        View[] seenParent = new View[1];
        LayoutInflaterCompat.setFactory(inflater, (p, name, ctx, attrs) -> {
            seenParent[0] = p;
            return "Label".equals(name) ? made : null;
        });
        // Calling Factory2 directly with a real parent proves both the returned view and the
        // parent argument pass through the compat wrapper.
        assertSame(made, inflater.getFactory2().onCreateView(parent, "Label", context, null));
        assertSame(parent, seenParent[0]);
    }

    @Test
    public void layerTypeOverlapAndSaveFromParentReachTheView() {
        // The override returns false where a plain View returns true, so the assertion below shows
        // the compat call reads the view's own answer.
        View view = new View(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        ViewCompat.setLayerType(view, View.LAYER_TYPE_HARDWARE, null);
        assertEquals(View.LAYER_TYPE_HARDWARE, ViewCompat.getLayerType(view));
        assertFalse(ViewCompat.hasOverlappingRendering(view));
        ViewCompat.setSaveFromParentEnabled(view, false);
        assertFalse(view.isSaveFromParentEnabled());
    }
}
