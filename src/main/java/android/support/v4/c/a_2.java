package android.support.v4.c;

import android.os.Build;
import android.view.LayoutInflater;

public class a_2 {
    static a_3 a;

    static class c_2 extends b_2 {
        @Override
        public void a(LayoutInflater inflater, e_2 factory) {
            android.support.v4.c.c_2.a(inflater, factory);
        }
    }

    static class d_2 extends c_2 {
        @Override
        public void a(LayoutInflater inflater, e_2 factory) {
            android.support.v4.c.d_2.a(inflater, factory);
        }
    }

    static class b_2 implements a_3 {
        @Override
        public void a(LayoutInflater inflater, e_2 factory) {
            android.support.v4.c.b_2.a(inflater, factory);
        }
    }

    interface a_3 {
        void a(LayoutInflater inflater, e_2 factory);
    }

    static {
        int i = Build.VERSION.SDK_INT;
        if (i >= 21) {
            a = new d_2();
        } else if (i >= 11) {
            a = new c_2();
        } else {
            a = new b_2();
        }
    }

    public static void a(LayoutInflater inflater, e_2 factory) {
        a.a(inflater, factory);
    }
}
