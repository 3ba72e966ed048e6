package com.welvetec.jumperjack.game;

import android.graphics.Bitmap;

import com.calteto.engine.core.BaseScene;
import com.calteto.engine.core.ImageScale;
import com.calteto.util.BitmapLoader;

/**
 * The game's images, decoded and scaled to the screen once by loadAssets (on the loading screen's
 * worker thread) and then shared by the screens and sprites.
 */
public class GameAssets implements ResourcePaths
{
	/** Set once the loading screen has finished a first time. */
	public static boolean assetsLoaded;

	public static Bitmap mainBackground;
	public static Bitmap background;
	public static Bitmap gameBackground;
	public static Bitmap soilImage;
	public static Bitmap bestIcon;
	public static Bitmap speechBalloon;
	public static Bitmap rateTitle;
	public static Bitmap resultScore;
	public static Bitmap resultTitle;
	public static Bitmap resultSubstrate;
	public static Bitmap pauseBlackout;

	/** [0] the score's digits, [1] the best score's, each 0 to 9. */
	public static Bitmap[][] digitFrames;
	/** Running, rising, dead. */
	public static Bitmap[] manImages;
	/** Per lane: [0] the post standing on the ground, [1] the post hanging from the top. */
	public static Bitmap[][] postImages;
	/** Per item kind, decoded from itemFrames. */
	public static Bitmap[][] itemImages;

	private static final int LANES = 3;

	/**
	 * Volatile because loadAssets runs on the loading screen's worker thread while isLoaded is
	 * read from another thread.
	 */
	private volatile boolean loaded;

	public void loadAssets()
	{
		// Every image is scaled by the same viewport, which must be set before loading starts.
		ImageScale scale = BaseScene.viewport;

		background = BitmapLoader.decodeAsset("img/results/BG.png", scale);
		gameBackground = BitmapLoader.decodeAsset("img/game/far.png", scale);
		soilImage = BitmapLoader.decodeAsset("img/game/soil.png", scale);
		bestIcon = BitmapLoader.decodeAsset("img/game/best.png", scale);
		speechBalloon = BitmapLoader.decodeAsset("img/game/balloon.png", scale);
		rateTitle = BitmapLoader.decodeAsset("img/rate/title.png", scale);
		resultScore = BitmapLoader.decodeAsset("img/results/score.png", scale);
		resultTitle = BitmapLoader.decodeAsset("img/results/title.png", scale);
		resultSubstrate = BitmapLoader.decodeAsset("img/results/substrate.png", scale);
		pauseBlackout = BitmapLoader.decodeAsset("img/pause/blackout.png", scale);

		digitFrames = new Bitmap[2][10];
		// Index i holds the image of digit i, so a digit's value indexes it directly.
		for (int i = 0; i < 10; i++)
		{
			digitFrames[0][i] = BitmapLoader.decodeAsset("img/digits/score_" + i + ".png", scale);
			digitFrames[1][i] = BitmapLoader.decodeAsset("img/digits/best_" + i + ".png", scale);
		}

		manImages = BitmapLoader.decodeAssets(new String[] { "img/man/run.png", "img/man/jump.png", "img/man/dead.png" }, scale);

		postImages = new Bitmap[LANES][];
		for (int i = 0; i < LANES; i++)
		{
			postImages[i] = BitmapLoader.decodeAssets(new String[] { "img/posts/ground_" + i + ".png", "img/posts/top_" + i + ".png" }, scale);
		}

		// Sized from itemFrames, so a new row there adds an item kind here with no other change.
		itemImages = new Bitmap[itemFrames.length][];
		for (int i = 0; i < itemFrames.length; i++)
		{
			itemImages[i] = BitmapLoader.decodeAssets(itemFrames[i], scale);
		}

		// Written last: under the volatile rule, a true from isLoaded also means every field above
		// has been assigned.
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}
}
