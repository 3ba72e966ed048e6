/*
 * Installs a LayoutInflaterFactory on a LayoutInflater through the helper that fits the running
 * platform level. The static block picks one implementation once, when the class loads, and keeps
 * it in IMPL. setFactory forwards every call to it. Each implementation only passes its arguments
 * on to LayoutInflaterCompatBase, LayoutInflaterCompatHC or LayoutInflaterCompatLollipop.
 */
package android.support.v4.c;

import android.os.Build;
import android.view.LayoutInflater;

public class LayoutInflaterCompat {
    static LayoutInflaterCompatImpl IMPL;

    static class LayoutInflaterCompatImplV11 extends LayoutInflaterCompatImplBase {
        @Override
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            android.support.v4.c.LayoutInflaterCompatHC.setFactory(inflater, factory);
        }
    }

    static class LayoutInflaterCompatImplV21 extends LayoutInflaterCompatImplV11 {
        @Override
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            android.support.v4.c.LayoutInflaterCompatLollipop.setFactory(inflater, factory);
        }
    }

    static class LayoutInflaterCompatImplBase implements LayoutInflaterCompatImpl {
        @Override
        public void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
            android.support.v4.c.LayoutInflaterCompatBase.setFactory(inflater, factory);
        }
    }

    interface LayoutInflaterCompatImpl {
        void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory);
    }

    static {
        int i = Build.VERSION.SDK_INT;
        // Levels are tested from the highest down: level 21 and up takes the V21 class, 11 to 20
        // the V11 class, and anything older the base.
        if (i >= 21) {
            IMPL = new LayoutInflaterCompatImplV21();
        } else if (i >= 11) {
            IMPL = new LayoutInflaterCompatImplV11();
        } else {
            IMPL = new LayoutInflaterCompatImplBase();
        }
    }

    public static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        IMPL.setFactory(inflater, factory);
    }
}
