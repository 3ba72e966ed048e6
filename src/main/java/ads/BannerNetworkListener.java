/*
 * Rotates one banner slot through an ordered list of network sources. initNetworks creates the
 * per-network objects and an AdRotation, and loadCurrentAd requests an ad from the selected
 * source. The network callbacks route to loadBanner on success or to handleFailure on error.
 * loadBanner swaps the view into the container and schedules the next refresh after the source's
 * refreshTime. handleFailure advances to the next source and, after too many failures in a row,
 * waits retryDelayMs before starting over. All deferred work goes through one main-looper Handler,
 * which destroyBanner clears.
 */
package ads;

import ads.model.BannerNetworkConfig;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.util.ArrayList;

public class BannerNetworkListener
        extends AdListener
        implements BannerListener {

    private FrameLayout container;
    private Activity activity;
    private AdSettings settings;
    private com.google.android.gms.ads.AdView admobBanner;
    private Banner3D startAppBanner;
    private AdRotation rotation;
    private Handler handler;
    /**
     * Gates loadCurrentAd; pauseBanner clears it so no new request starts while paused.
     */
    private boolean visible;
    /**
     * Failures since the last success; reset by loadBanner, the delayed retry and destroyBanner.
     */
    private int failCount;
    /**
     * Keeps handleFailure from queueing more than one delayed retry at a time.
     */
    private boolean retryScheduled;
    /**
     * List order is the priority used by isAtOrBeforeCurrent and the advance order in
     * handleFailure.
     */
    protected ArrayList<BannerNetworkConfig> sources;

    public BannerNetworkListener(Activity act, FrameLayout target, AdSettings settings) {
        this.settings = settings;
        activity = act;
        container = target;
        sources = new ArrayList<>();
        setVisible(true);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the admob view only once and skips unknown network ids; the rotation is created only
     * on the first call, so later calls keep the current selection.
     */
    public void initNetworks() {
        for (int i = 0; i < sources.size(); i++) {
            BannerNetworkConfig source = sources.get(i);
            switch (source.networkId) {
                case "admob":
                    if (admobBanner == null) {
                        admobBanner = new com.google.android.gms.ads.AdView(activity);
                        admobBanner.setAdUnitId(source.placeId);
                        admobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        admobBanner.setAdListener(this);
                    }
                    break;
                case "startapp":
                    // The flag lives on the shared MusicPlayer so banner and fullscreen code run
                    // the SDK init once until MusicPlayer clears it.
                    if (!MusicPlayer.getInstance().startAppInitialized) {
                        StartAppSDK.init(activity, source.publisherId, source.placeId, false);
                        MusicPlayer.getInstance().startAppInitialized = true;
                    }
                    break;
            }
        }
        if (rotation == null) {
            initRotation();
        }
    }

    /**
     * Starts at index 0; networkName stays null when the list is empty.
     */
    private void initRotation() {
        rotation = new AdRotation(sources);
        rotation.selectedIndex = 0;
        if (sources.size() > 0) {
            rotation.networkName = sources.get(rotation.selectedIndex).networkId;
        }
    }

    /**
     * The outcome arrives later through onAdLoaded/onAdFailedToLoad for admob or
     * onReceiveAd/onFailedToReceiveAd for startapp. When the selected source is admob,
     * initNetworks must already have created admobBanner.
     */
    public void loadCurrentAd() {
        if (!isVisible()) return;
        if (sources.size() == 0) return;
        if (rotation == null) return;
        BannerNetworkConfig source = sources.get(rotation.selectedIndex);
        switch (source.networkId) {
            case "admob":
                admobBanner.loadAd(new AdRequest.Builder().build());
                break;
            case "startapp":
                if (!MusicPlayer.getInstance().startAppInitialized) {
                    StartAppSDK.init(activity, source.publisherId, source.placeId, false);
                    MusicPlayer.getInstance().startAppInitialized = true;
                }
                // The old startapp view is removed before the reference is replaced, otherwise it
                // would stay in the container with nothing pointing to it.
                if (startAppBanner != null) {
                    try {
                        container.removeView(startAppBanner);
                    } catch (Exception ex) {
                        JsonErrorLogger.log("error deleting startapp: " + ex.getMessage());
                    }
                }
                startAppBanner = new Banner3D(activity, this);
                float dpFactor = activity.getResources().getDisplayMetrics().density;
                // 320x50 dp scaled by density, truncated: at density 2.0 this is 640x100 px.
                FrameLayout.LayoutParams startAppParams = new FrameLayout.LayoutParams((int) (dpFactor * 320), (int) (dpFactor * 50), settings.gravity);
                startAppBanner.setLayoutParams(startAppParams);
                break;
        }
    }

    /**
     * Rebinds to the resumed activity and container; the banner view itself is re-added only on
     * the next loadBanner.
     */
    public void attachTo(Activity activity, FrameLayout target) {
        this.activity = activity;
        container = target;
        setVisible(true);
        if (admobBanner != null) admobBanner.resume();
    }

    public void pauseBanner() {
        setVisible(false);
        if (admobBanner != null) admobBanner.pause();
    }

    /**
     * rotation may still be null here, and the resulting exception is caught and logged. Sources
     * and rotation are kept, so a later initNetworks rebuilds the views.
     */
    public void destroyBanner() {
        try {
            container.removeView(rotation.bannerView);
        } catch (Exception ex) {
            JsonErrorLogger.log("on destroy: " + ex.getMessage());
        }
        if (admobBanner != null) admobBanner.destroy();
        admobBanner = null;
        startAppBanner = null;
        // Cancels every pending refresh, view swap and retry queued on this handler.
        handler.removeCallbacksAndMessages(null);
        failCount = 0;
        retryScheduled = false;
    }

    public void addSource(BannerNetworkConfig source) {
        sources.add(source);
    }

    /**
     * With nothing shown yet any network may fill the slot; otherwise only one at or above the
     * current selection may, so a late success from a lower source does not replace a higher one.
     */
    private boolean isAllowed(View banner, String networkId) {
        if (rotation == null || rotation.bannerView == null) return true;
        else return rotation.isAtOrBeforeCurrent(sources, networkId);
    }

    private void loadBanner(final View bannerView, final String networkName) {
        JsonErrorLogger.log(networkName + " banner load");
        // A success ends the failure streak, so the next error again gets immediate retries.
        failCount = 0;
        if (rotation == null) {
            initRotation();
        }
        if (!isAllowed(bannerView, networkName)) return;
        rotation.networkName = networkName;
        // Moves selectedIndex to the network that just loaded, which decides the refreshTime used
        // below.
        rotation.selectNetworkIndex();
        // The old view is kept so the posted runnable can still remove it after the reference
        // changes.
        final View previous = rotation.bannerView;
        rotation.bannerView = bannerView;
        if (rotation.bannerView != null) {
            // View changes are posted to the main thread; removing the new view first keeps
            // addView from throwing when it is already a child of this container.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        container.removeView(previous);
                        container.removeView(rotation.bannerView);
                    } catch (Exception ex) {
                        JsonErrorLogger.log("error removing: " + ex.getMessage());
                    }
                    try {
                        updateLayout();
                        container.addView(rotation.bannerView);
                    } catch (Exception ex) {
                        JsonErrorLogger.log("error adding: " + ex.getMessage() + ".. " + bannerView.getClass().getName());
                    }
                }
            });
        }
        // Each success queues exactly one next cycle, after the selected source's refreshTime in
        // milliseconds.
        if (sources.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initNetworks();
                    loadCurrentAd();
                }
            }, sources.get(rotation.selectedIndex).refreshTime);
        }
    }

    /**
     * Applies size, gravity and visibility to the shown banner: admob wraps its content and every
     * other network gets a fixed 320x50 dp.
     */
    public void updateLayout() {
        int width;
        int height;
        if(rotation == null) return;
        switch (rotation.networkName) {
            case "admob":
                width = FrameLayout.LayoutParams.WRAP_CONTENT;
                height = FrameLayout.LayoutParams.WRAP_CONTENT;
                break;
            default:
                // dpToPx rounds to nearest: 50 dp at density 1.5 gives 75 px.
                width = JsonErrorLogger.dpToPx(activity, 320.0F);
                height = JsonErrorLogger.dpToPx(activity, 50.0F);
                break;
        }
        try {
            rotation.bannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height, settings.gravity));
            // startapp uses its own show and hide methods instead of plain View visibility.
            if (rotation.networkName.equals("startapp") && startAppBanner != null) {
                if (settings.visible) startAppBanner.showBanner();
                else startAppBanner.hideBanner();
            } else {
                rotation.bannerView.setVisibility(settings.visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            // layout errors are ignored
        }
    }

    /**
     * Advances with wrap-around: with 3 sources and selectedIndex 2 the next id comes from index
     * 0.
     */
    private void handleFailure(final String networkName) {
        JsonErrorLogger.log(networkName + " banner error");
        if (sources.size() == 0) return;
        if (rotation.selectedIndex + 1 < sources.size())
            rotation.networkName = sources.get(rotation.selectedIndex + 1).networkId;
        else
            rotation.networkName = sources.get(0).networkId;
        JsonErrorLogger.log(rotation.networkName + " try load banner");
        // The id is resolved to its first occurrence, so with sources admob, startapp, admob the
        // step from index 1 lands on 0, not 2.
        if (!rotation.selectNetworkIndex()) {
            handleFailure(rotation.networkName);
            return;
        }
        // Post-increment: with 2 sources, failures one and two retry at once and the third
        // schedules the delayed restart.
        if (failCount++ < sources.size()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadCurrentAd();
                }
            });

        } else if (!retryScheduled) {
            retryScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before reloading so the next round again gets immediate retries.
                    failCount = 0;
                    retryScheduled = false;
                    initNetworks();
                    loadCurrentAd();
                }
            }, AppConfig.retryDelayMs);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Banner callbacks for admob map into the shared failure and success paths.
        handleFailure("admob");
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLoaded() {
        loadBanner(admobBanner, "admob");
        super.onAdLoaded();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        handleFailure("startapp");
    }

    @Override
    public void onReceiveAd(View view) {
        // Uses the startAppBanner field built in loadCurrentAd as the view to show.
        loadBanner(startAppBanner, "startapp");
    }
}
