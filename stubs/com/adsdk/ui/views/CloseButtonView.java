// Stand-in for the ad SDK's close button (com.adsdk.ui.views.CloseButtonView, outside code): a
// plain dark square 32dp wide.
package com.adsdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class CloseButtonView extends View {

    public CloseButtonView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        setContentDescription("Close");
    }

    public int getSize() {
        return Math.round(32 * getResources().getDisplayMetrics().density);
    }
}
