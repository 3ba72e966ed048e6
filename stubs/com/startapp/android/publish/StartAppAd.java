/**
 * Stand-in for the StartApp SDK's fullscreen ad: loadAd reports on the main thread (success, or
 * failure while StartAppSDK has no app id); showAd "shows" a ready ad, which here reports it
 * displayed and hidden at once. Nothing is drawn.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEventListener listener;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener l) {
        listener = l;
        loadAd();
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any nonempty app id counts as a loaded ad, whereas the real SDK requests an ad.
                ready = StartAppSDK.hasAppId();
                if (listener == null) return;
                if (ready) listener.onReceiveAd(StartAppAd.this);
                else listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(final AdDisplayListener l) {
        if (!ready) return false;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.adDisplayed(StartAppAd.this);
                l.adHidden(StartAppAd.this);
            }
        });
        return true;
    }
}
