/*
 * Shows a loading bar while a background thread creates the sound manager and loads the game
 * assets, then opens the main menu. The constructor decodes the bar frames and background.
 * activate starts the thread and a frame loop that grows the bar and polls the shared assets
 * object through isLoaded. Once the bar is full and loading has finished, the loop switches to the
 * main menu.
 */
package com.welvetec.jumperjack.screens;

import android.graphics.Bitmap;

import com.calteto.engine.core.BaseScene;
import com.calteto.engine.core.DrawCanvas;
import com.calteto.util.BitmapLoader;
import com.calteto.widget.item.FrameLoop;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.sound.SoundManager;

import ads.MusicPlayer;

public class LoadingScreen extends BaseScreen {

	private GameAssets assets;
	private Bitmap[] images;
    private int loadingWidth;

	public LoadingScreen() {
		loadImages();
		// This call must follow loadImages, which is where mainBackground is decoded.
		setBackground(GameAssets.mainBackground);
        MusicPlayer.getInstance().setVisible(false);
	}

	@Override
	public void drawWidgets(DrawCanvas canvas) {
		canvas.drawBitmap((screenWidth - images[0].getWidth())/2,
                screenHeight * 72/100,
                images[0].getWidth(), images[0].getHeight(),
				images[0], 0, 0);
		// Frame 1 is drawn over the frame 0 track with width loadingWidth, so it fills left to
		// right.
		canvas.drawBitmap((screenWidth - images[1].getWidth())/2,
                screenHeight * 72/100,
				loadingWidth, images[1].getHeight(),
				images[1], 0, 0);
		super.drawWidgets(canvas);
	}

    @Override
    public boolean dismiss() {
        return false;
    }

    @Override
	public void activate() {
		super.activate();
        Thread t = new Thread() {
            @Override
            public void run() {
                new SoundManager();
                assets.loadAssets();
            }
        };
        t.start();
		new FrameLoop(10) {

            @Override
			public boolean update() {
                // on first launch the bar jumps to 80% as soon as the assets are ready
				if (!GameAssets.assetsLoaded && loadingWidth < images[0].getWidth()*8/10 &&
                        assets.isLoaded()) {
					loadingWidth = images[0].getWidth()*8/10;
				}
                // Each update adds a 25th of the track width: for a 500-pixel track that is 20
                // pixels, so after a jump to 400 five more updates fill it.
                loadingWidth += (images[0].getWidth())/25;
                boolean done = (loadingWidth >= images[0].getWidth()) && assets.isLoaded();
                requestRedraw();
				return !done;
			}

            @Override
			public void render() {
                reset();
				// Setting the flag disables the 80% jump on any later loading screen.
				GameAssets.assetsLoaded = true;
                openScene(new MainMenuScreen());
				showAd("onMainMenu");
			}
		}.start();
	}
	
	protected void loadImages() {
        images = BitmapLoader.decodeAssets(loadingBarFrames, BaseScene.viewport);
        GameAssets.mainBackground = BitmapLoader.decodeAsset("img/main_screen/BG.png", BaseScene.viewport);
		assets = new GameAssets();
	}
}
