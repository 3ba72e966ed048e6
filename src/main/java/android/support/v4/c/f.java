package android.support.v4.c;

import android.graphics.Paint;
import android.os.Build;
import android.view.ViewPropertyAnimator;
import android.view.View;

import java.util.WeakHashMap;

public class f {
    static m a;

    static class l extends k {
    }

    static class f_2 extends d_2 {
        static boolean b = false;
    }

    static class g extends e_2 {
        @Override
        public boolean b(View view) {
            return android.support.v4.c.h.a(view);
        }
    }

    static class h extends g {
    }

    static class i extends h {
    }

    static class j extends i {
    }

    static class k extends j {
    }

    static class b_2 extends a_2 {
    }

    static class c_2 extends b_2 {
    }

    static class d_2 extends c_2 {
        @Override
        public void a(View view, int layerType, Paint paint) {
            android.support.v4.c.g.a(view, layerType, paint);
        }

        @Override
        public int a(View view) {
            return android.support.v4.c.g.a(view);
        }

        @Override
        public void a(View view, boolean enabled) {
            android.support.v4.c.g.a(view, enabled);
        }
    }

    static class e_2 extends f_2 {
    }

    interface m {
        int a(View view);

        boolean b(View view);

        void a(View view, boolean enabled);

        void a(View view, int layerType, Paint paint);
    }

    static class a_2 implements m {
        WeakHashMap<View, ViewPropertyAnimator> a = null;

        @Override
        public void a(View view, int layerType, Paint paint) {
        }

        @Override
        public int a(View view) {
            return 0;
        }

        @Override
        public boolean b(View view) {
            return true;
        }

        @Override
        public void a(View view, boolean enabled) {
        }
    }

    static {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23) {
            a = new l();
        } else if (sdk >= 21) {
            a = new k();
        } else if (sdk >= 19) {
            a = new j();
        } else if (sdk >= 17) {
            a = new h();
        } else if (sdk >= 16) {
            a = new g();
        } else if (sdk >= 15) {
            a = new e_2();
        } else if (sdk >= 14) {
            a = new f_2();
        } else if (sdk >= 11) {
            a = new d_2();
        } else if (sdk >= 9) {
            a = new c_2();
        } else if (sdk >= 7) {
            a = new b_2();
        } else {
            a = new a_2();
        }
    }

    public static void a(View view, int layerType, Paint paint) {
        a.a(view, layerType, paint);
    }

    public static int a(View view) {
        return a.a(view);
    }

    public static void a(View view, boolean enabled) {
        a.a(view, enabled);
    }

    public static boolean b(View view) {
        return a.b(view);
    }
}
