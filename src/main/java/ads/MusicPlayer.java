/*
 * Singleton hub that owns the AdSettings and both ad managers and forwards activity lifecycle
 * calls to them. init creates or rebinds the instance. startDownload polls the server on a
 * background thread until settings load with at least one banner and one fullscreen source. It
 * then initializes networks and starts loading on the UI thread. setVisible, setGravity and
 * showInterstitial likewise post their view work to the UI thread.
 */
package ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class MusicPlayer {
    /**
     * Shared by both managers so the startapp SDK init runs once; init, resumeAds and each
     * finished download clear it.
     */
    protected boolean startAppInitialized;

    public Activity activity;
    private static MusicPlayer instance;
    private AdSettings settings;
    protected FrameLayout container;
    private boolean downloading;
    /**
     * When true, setVisible forces banners hidden and showInterstitial does nothing.
     */
    private boolean noAds;
    protected BannerNetworkListener bannerManager;
    protected FullscreenNetworkListener interstitialManager;

    public MusicPlayer(Activity act, FrameLayout target) {
        activity = act;
        container = target;
        settings = new AdSettings();
        bannerManager = new BannerNetworkListener(act, target, settings);
        interstitialManager = new FullscreenNetworkListener(settings);
    }

    public void startDownload() {
        // downloading keeps a second polling thread from starting.
        if (downloading) return;
        downloading = true;
        (new Thread() {
            public void run() {
                while (!settings.loaded) {
                    JsonErrorLogger.log("Starting download");
                    settings.fetchSettings();
                    // A fetch that leaves either manager without sources counts as a failure and
                    // is retried after pollIntervalMs.
                    if (settings.loaded && bannerManager.sources.size() != 0 && interstitialManager.sources.size() != 0)
                        break;
                    settings.loaded = false;
                    try {
                        sleep(AppConfig.pollIntervalMs);
                    } catch (Exception ex) {
                        JsonErrorLogger.log("Error sleeping: " + (ex != null ? ex.getMessage() : "no info"));
                    }
                }
                // Views and ad SDKs are touched below, so the setup moves back to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        startAppInitialized = false;
                        downloading = false;
                        JsonErrorLogger.log("Complete download");
                        bannerManager.setVisible(true);
                        bannerManager.initNetworks();
                        bannerManager.loadCurrentAd();
                        interstitialManager.loadAds(activity);
                    }
                });

            }
        }).start();
    }

    /**
     * Keeps the first instance and its managers; later calls only swap the activity and container
     * held here, and the banner manager keeps its own until attachTo.
     */
    public static void init(Activity act, FrameLayout target) {
        if (instance == null) {
            instance = new MusicPlayer(act, target);
        }
        else {
            instance.activity = act;
            instance.container = target;
        }
        instance.startAppInitialized = false;
    }

    public static MusicPlayer getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        // noAds overrides a request to show.
        settings.visible = visible && !isNoAds();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.updateLayout();
            }
        });
    }

    public void setGravity(int gravity) {
        settings.gravity = gravity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.updateLayout();
            }
        });
    }

    public void showInterstitial(final String triggerId) {
        if (isNoAds()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialManager.showIfReady(triggerId);
            }
        });
    }

    /**
     * Starts a download only when none is running and settings are not loaded, as after
     * destroyAds.
     */
    private void resumeAds(Activity activity, FrameLayout target) {
        init(activity, target);
        startAppInitialized = false;
        bannerManager.attachTo(activity, target);
        interstitialManager.onResume();

        if (!downloading && settings != null && !settings.loaded) startDownload();
    }

    private void pauseAds() {
        bannerManager.pauseBanner();
        interstitialManager.onPause();
    }

    private void destroyAds() {
        bannerManager.destroyBanner();
        interstitialManager.reset();
        // Cleared so the next resume fetches the configuration again.
        settings.loaded = false;
    }

    /**
     * These static hooks do nothing before init has created the instance.
     */
    public static void onResume(Activity activity, FrameLayout target) {
        if (MusicPlayer.getInstance() != null)
            MusicPlayer.getInstance().resumeAds(activity, target);
    }

    public static void onPause() {
        if (MusicPlayer.getInstance() != null)
            MusicPlayer.getInstance().pauseAds();
    }

    public static void onDestroy() {
        if (MusicPlayer.getInstance() != null)
            MusicPlayer.getInstance().destroyAds();
    }

    public boolean isNoAds() {
        return noAds;
    }
}
