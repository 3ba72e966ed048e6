/*
 * Shows a rate prompt over a given bitmap, which it dims with translucent black before drawing the
 * rate title slightly above the centre. Two buttons sit side by side below the middle. Not now
 * only dismisses. Rate dismisses, opens the market details link and stores the rated flag, which
 * stops MainMenuScreen's prompt check from returning true.
 */
package com.welvetec.jumperjack.screens;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.core.GameActivity;
import com.calteto.util.PrefStore;
import com.calteto.widget.item.ImageToggle;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.game.MyApp;
import com.welvetec.jumperjack.game.ResourcePaths;
import com.welvetec.jumperjack.sound.SoundManager;

public class SplashScreen extends BaseScreen implements ResourcePaths {

	private ImageToggle notNowButton;
	private ImageToggle rateButton;

	public SplashScreen(Bitmap bg) {
		initButtons();
		layoutButtons();

		setBackground(bg);
	}

	@Override
	public void drawBackground(DrawCanvas c) {
		super.drawBackground(c);
		// The previous alpha is saved and restored so that only the dimming rectangle is drawn at
		// 180 of 255.
		int alpha = c.getAlpha();
		c.setColor(Color.BLACK);
		c.setAlpha(180);
		c.getPaint().setStyle(Paint.Style.FILL);
		c.drawRect(0, 0, width, height);
		c.setAlpha(alpha);
	}

	@Override
	public void drawForeground(DrawCanvas c) {
		int x = (width - GameAssets.rateTitle.getWidth()) / 2;
		// Centred, then lifted by height/30; a 600-pixel-high screen moves it up 20 pixels.
		int y = (height - GameAssets.rateTitle.getHeight()) / 2 - height / 30;
		c.drawBitmap(x, y, GameAssets.rateTitle.getWidth(),
				GameAssets.rateTitle.getHeight(), GameAssets.rateTitle, 0, 0);

		super.drawForeground(c);
	}

	protected void initButtons() {
		notNowButton = new ImageToggle(notNowButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();

				dismiss();
			}
		};
		rateButton = new ImageToggle(rateButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				dismiss();
				GameActivity.getInstance().openUrl(MyApp.marketDetailsUrl);
				PrefStore.setRated(true);
			}
		};
	}

	protected void layoutButtons() {
		int x = width / 2;
		int y = height * 72 / 100;

		// Each button keeps a tenth of its own width clear of the centre line. With 200-wide
		// buttons, not now spans x-220 to x-20 and rate spans x+20 to x+220.
		addWidgetAt(notNowButton, x - notNowButton.getWidth() * 11 / 10, y);
		addWidgetAt(rateButton, x + rateButton.getWidth() / 10, y);
	}

}
