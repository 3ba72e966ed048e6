/*
 * Shared base for the game's screens: a rate prompt that opens a splash scene over a snapshot of
 * the top screen, and an ad dispatcher.
 */
package com.welvetec.jumperjack.screens;

import com.calteto.engine.core.GameActivity;
import com.calteto.util.PrefStore;
import com.calteto.engine.widget.Scene;
import com.calteto.promomodule.PromoManager;
import com.welvetec.jumperjack.game.ResourcePaths;

import ads.MusicPlayer;

public abstract class BaseScreen extends Scene implements ResourcePaths {

    protected int width = screenWidth, height = screenHeight;

    public void showRatePrompt() {
        // The rate prompt opens only while the rated flag is unset.
        if (!PrefStore.isRated()) {
            openScene(new SplashScreen(GameActivity.getInstance().getTopScreen().snapshot()));
        }
    }

    public void showAd(String event) {
        // Only exit and main-menu events bypass showInterstitial, and only while the promo manager
        // is ready; every other case uses it.
        if ((event.equals("onExit") || event.equals("onMainMenu"))
                && PromoManager.getInstance().isReady()) {
            PromoManager.getInstance().show(GameActivity.getInstance());
        } else {
            MusicPlayer.getInstance().showInterstitial(event);
        }
    }
}
