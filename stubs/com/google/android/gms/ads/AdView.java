/**
 * Stand-in for the ad network SDK's banner view: a plain blue box with the word "Ad".
 * loadAd(AdRequest) loads and reports to the listener on the main thread (success, or error 1 when
 * no ad unit id is set); destroy() destroys it, after which nothing is reported; pause()/resume()
 * pause and resume.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(21, 101, 192));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.widthDp * density));
        setMinHeight((int) (size.heightDp * density));
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // A missing ad unit id reports a failure here, where the real AdView throws
                // IllegalStateException from loadAd.
                if (adUnitId == null || adUnitId.isEmpty()) listener.onAdFailedToLoad(1);
                else listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public void pause() {
    }

    public void resume() {
    }
}
