package android.support.v4.c;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface e_2 {
    View a(View parent, String name, Context context, AttributeSet attrs);
}
