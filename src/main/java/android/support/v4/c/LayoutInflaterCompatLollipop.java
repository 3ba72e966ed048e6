/*
 * Used from level 21: installs the same Factory2 wrapper as LayoutInflaterCompatHC, or null.
 */
package android.support.v4.c;

import android.view.LayoutInflater;

class LayoutInflaterCompatLollipop {
    static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        inflater.setFactory2(factory != null ? new LayoutInflaterCompatHC.FactoryWrapperHC(factory) : null);
    }
}
