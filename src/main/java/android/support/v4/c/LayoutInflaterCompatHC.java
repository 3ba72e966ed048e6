/*
 * Installs a LayoutInflaterFactory through setFactory2, which LayoutInflaterCompat uses from level
 * 11 to 20. FactoryWrapperHC adds the four-argument Factory2 callback, which passes the real
 * parent. It inherits the three-argument one, which passes null.
 */
package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class LayoutInflaterCompatHC {
    static class FactoryWrapperHC extends LayoutInflaterCompatBase.FactoryWrapper implements LayoutInflater.Factory2 {
        FactoryWrapperHC(LayoutInflaterFactory delegate) {
            super(delegate);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return this.delegateFactory.onCreateView(parent, name, context, attrs);
        }
    }

    static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        inflater.setFactory2(factory != null ? new FactoryWrapperHC(factory) : null);
    }
}
