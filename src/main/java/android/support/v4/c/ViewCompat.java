/*
 * Picks one implementation of a small View helper interface by SDK level, once in the static
 * initializer, and routes the four static methods through it. The implementations form an
 * inheritance chain, so each level gets the nearest override among its ancestors. Layer-type and
 * save-from-parent calls go to ViewCompatHC from the HC level up, and hasOverlappingRendering goes
 * to ViewCompatJB from the JB level up. Lower levels get the base defaults.
 */
package android.support.v4.c;

import android.graphics.Paint;
import android.os.Build;
import android.view.ViewPropertyAnimator;
import android.view.View;

import java.util.WeakHashMap;

public class ViewCompat {
    /**
     * Assigned in every branch of the static block, so it is set before any static method runs.
     */
    static ViewCompatImpl IMPL;

    static class MarshmallowViewCompatImpl extends LollipopViewCompatImpl {
    }

    static class ICSViewCompatImpl extends HCViewCompatImpl {
        static boolean accessibilityDelegateCheckFailed = false;
    }

    static class JBViewCompatImpl extends ICSMr1ViewCompatImpl {
        @Override
        public boolean hasOverlappingRendering(View view) {
            return android.support.v4.c.ViewCompatJB.hasOverlappingRendering(view);
        }
    }

    static class JbMr1ViewCompatImpl extends JBViewCompatImpl {
    }

    static class JbMr2ViewCompatImpl extends JbMr1ViewCompatImpl {
    }

    static class KitKatViewCompatImpl extends JbMr2ViewCompatImpl {
    }

    static class LollipopViewCompatImpl extends KitKatViewCompatImpl {
    }

    static class EclairMr1ViewCompatImpl extends BaseViewCompatImpl {
    }

    static class GBViewCompatImpl extends EclairMr1ViewCompatImpl {
    }

    static class HCViewCompatImpl extends GBViewCompatImpl {
        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            android.support.v4.c.ViewCompatHC.setLayerType(view, layerType, paint);
        }

        @Override
        public int getLayerType(View view) {
            return android.support.v4.c.ViewCompatHC.getLayerType(view);
        }

        @Override
        public void setSaveFromParentEnabled(View view, boolean enabled) {
            android.support.v4.c.ViewCompatHC.setSaveFromParentEnabled(view, enabled);
        }
    }

    static class ICSMr1ViewCompatImpl extends ICSViewCompatImpl {
    }

    interface ViewCompatImpl {
        int getLayerType(View view);

        boolean hasOverlappingRendering(View view);

        void setSaveFromParentEnabled(View view, boolean enabled);

        void setLayerType(View view, int layerType, Paint paint);
    }

    static class BaseViewCompatImpl implements ViewCompatImpl {
        WeakHashMap<View, ViewPropertyAnimator> viewPropertyAnimators = null;

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
        }

        /**
         * Defaults below the HC level: layer type 0, and the setters do nothing.
         */
        @Override
        public int getLayerType(View view) {
            return 0;
        }

        @Override
        public boolean hasOverlappingRendering(View view) {
            // Below the JB level every view is reported as having overlapping rendering.
            return true;
        }

        @Override
        public void setSaveFromParentEnabled(View view, boolean enabled) {
        }
    }

    static {
        int sdk = Build.VERSION.SDK_INT;
        // Checked from newest down and the first match wins: SDK 18 reaches the 17 branch and gets
        // JbMr1, which inherits the JB and HC overrides; JbMr2 is never chosen directly.
        if (sdk >= 23) {
            IMPL = new MarshmallowViewCompatImpl();
        } else if (sdk >= 21) {
            IMPL = new LollipopViewCompatImpl();
        } else if (sdk >= 19) {
            IMPL = new KitKatViewCompatImpl();
        } else if (sdk >= 17) {
            IMPL = new JbMr1ViewCompatImpl();
        } else if (sdk >= 16) {
            IMPL = new JBViewCompatImpl();
        } else if (sdk >= 15) {
            IMPL = new ICSMr1ViewCompatImpl();
        } else if (sdk >= 14) {
            IMPL = new ICSViewCompatImpl();
        } else if (sdk >= 11) {
            IMPL = new HCViewCompatImpl();
        } else if (sdk >= 9) {
            IMPL = new GBViewCompatImpl();
        } else if (sdk >= 7) {
            IMPL = new EclairMr1ViewCompatImpl();
        } else {
            IMPL = new BaseViewCompatImpl();
        }
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    public static void setSaveFromParentEnabled(View view, boolean enabled) {
        IMPL.setSaveFromParentEnabled(view, enabled);
    }

    public static boolean hasOverlappingRendering(View view) {
        return IMPL.hasOverlappingRendering(view);
    }
}
