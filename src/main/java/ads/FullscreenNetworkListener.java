/*
 * Preloads interstitials from the listed sources and shows the first ready one when a trigger
 * passes AdSettings.shouldShow. Each network reloads on its own: admob after an ad closes,
 * startapp after one is displayed, and either one pollIntervalMs after a failure. List order
 * decides which ready ad wins. Delayed reloads run on a main-looper Handler and skip themselves
 * once reset has dropped the objects.
 */
package ads;

import ads.model.FullscreenNetworkConfig;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class FullscreenNetworkListener
        extends AdListener
        implements AdDisplayListener,
        AdEventListener {

    private AdSettings settings;
    private Handler handler;
    private InterstitialAd interstitial;
    private StartAppAd startAppAd;
    protected ArrayList<FullscreenNetworkConfig> sources;

    public FullscreenNetworkListener(AdSettings settings) {
        this.settings = settings;
        sources = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each network object is created on first use only; a second admob entry reuses the first unit
     * id and just issues another load.
     */
    public void loadAds(final Activity activity) {
        for (int i = 0; i < sources.size(); i++) {
            switch (sources.get(i).networkId) {
                case "admob":
                    if (interstitial == null) {
                        interstitial = new InterstitialAd(activity);
                        interstitial.setAdUnitId(sources.get(i).placeId);
                        interstitial.setAdListener(this);
                    }
                    interstitial.loadAd(new AdRequest.Builder().build());
                    break;
                case "startapp":
                    if (!MusicPlayer.getInstance().startAppInitialized) {
                        StartAppSDK.init(activity, sources.get(i).publisherId, sources.get(i).placeId, false);
                        MusicPlayer.getInstance().startAppInitialized = true;
                    }
                    if (startAppAd == null) {
                        startAppAd = new StartAppAd(activity);
                    }
                    startAppAd.loadAd(this);
                    break;
            }
        }
    }

    public void onResume() {
        if (startAppAd != null) startAppAd.onResume();
    }

    public void onPause() {
        if (startAppAd != null) startAppAd.onPause();
    }

    /**
     * Drops the references so the next loadAds builds new objects; pending delayed reloads then
     * find null and do nothing.
     */
    public void reset() {
        interstitial = null;
        startAppAd = null;
    }

    /**
     * "onFire" bypasses the percentage check. At most one ad is shown per call, the first ready in
     * list order; if none is ready nothing is queued.
     */
    public void showIfReady(String type) {
        if (settings.shouldShow(type) || type.equals("onFire")) {
            for (int i = 0; i < sources.size(); i++) {
                switch (sources.get(i).networkId) {
                    case "admob":
                        if (interstitial != null && interstitial.isLoaded()) {
                            interstitial.show();
                            return;
                        }
                        break;
                    case "startapp":
                        if (startAppAd != null && startAppAd.isReady()) {
                            startAppAd.showAd(this);
                            return;
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        JsonErrorLogger.log("admob load");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        JsonErrorLogger.log("admob fail: " + errorCode);
        // Retries on the main handler after pollIntervalMs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            }
        }, AppConfig.pollIntervalMs);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        JsonErrorLogger.log("admob show");
        // Requests the next ad right after one closes so it is ready for the next trigger.
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        JsonErrorLogger.log("startapp fail");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startAppAd != null) startAppAd.loadAd(FullscreenNetworkListener.this);
            }
        }, AppConfig.pollIntervalMs);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        JsonErrorLogger.log("startapp load");
    }

    @Override
    public void adClicked(Ad ad) {
    }

    @Override
    public void adDisplayed(Ad ad) {
        JsonErrorLogger.log("startapp shown");
        // Preloads the next startapp ad as soon as the current one is shown.
        if (startAppAd != null) startAppAd.loadAd(this);
    }

    @Override
    public void adHidden(Ad ad) {

    }

    @Override
    public void adNotDisplayed(Ad ad) {

    }

    public void addSource(FullscreenNetworkConfig source) {
        sources.add(source);
    }

}
