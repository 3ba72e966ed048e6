package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class c_2 {
    static class a_2 extends b_2.a_2 implements LayoutInflater.Factory2 {
        a_2(e_2 delegate) {
            super(delegate);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return this.a.a(parent, name, context, attrs);
        }
    }

    static void a(LayoutInflater inflater, e_2 factory) {
        inflater.setFactory2(factory != null ? new a_2(factory) : null);
    }
}
