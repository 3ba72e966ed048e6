/*
 * Adapts a LayoutInflaterFactory to the platform's three-argument LayoutInflater.Factory, which
 * LayoutInflaterCompat uses below level 11. FactoryWrapper forwards each call with a null parent,
 * because that callback has none to give. setFactory installs a wrapper, or null when no factory
 * is given.
 */
package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class LayoutInflaterCompatBase {
    static class FactoryWrapper implements LayoutInflater.Factory {
        final LayoutInflaterFactory delegateFactory;

        FactoryWrapper(LayoutInflaterFactory delegate) {
            this.delegateFactory = delegate;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return this.delegateFactory.onCreateView(null, name, context, attrs);
        }

        @Override
        public String toString() {
            return getClass().getName() + "{" + this.delegateFactory + "}";
        }
    }

    static void setFactory(LayoutInflater inflater, LayoutInflaterFactory factory) {
        inflater.setFactory(factory != null ? new FactoryWrapper(factory) : null);
    }
}
