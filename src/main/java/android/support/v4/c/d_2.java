package android.support.v4.c;

import android.view.LayoutInflater;

class d_2 {
    static void a(LayoutInflater inflater, e_2 factory) {
        inflater.setFactory2(factory != null ? new c_2.a_2(factory) : null);
    }
}
