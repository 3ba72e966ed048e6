package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class b_2 {
    static class a_2 implements LayoutInflater.Factory {
        final e_2 a;

        a_2(e_2 delegate) {
            this.a = delegate;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return this.a.a(null, name, context, attrs);
        }

        @Override
        public String toString() {
            return getClass().getName() + "{" + this.a + "}";
        }
    }

    static void a(LayoutInflater inflater, e_2 factory) {
        inflater.setFactory(factory != null ? new a_2(factory) : null);
    }
}
