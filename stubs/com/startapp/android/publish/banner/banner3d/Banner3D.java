/**
 * Stand-in for the StartApp SDK's 3D banner: a plain orange box with the word "Ad". It loads when
 * made and reports to the listener on the main thread (failure while StartAppSDK has no app id).
 */
package com.startapp.android.publish.banner.banner3d;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;

public class Banner3D extends FrameLayout {

    public Banner3D(Activity activity, final BannerListener listener) {
        super(activity);
        setBackgroundColor(Color.rgb(239, 108, 0));
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.hasAppId()) listener.onReceiveAd(Banner3D.this);
                else listener.onFailedToReceiveAd(Banner3D.this);
            }
        });
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
