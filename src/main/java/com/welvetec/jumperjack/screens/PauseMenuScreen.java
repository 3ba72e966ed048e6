/*
 * Shows a pause overlay for a running GameScreen, drawn over a snapshot of that game with a
 * blackout bitmap on top. Four buttons sit centred in one column. Quit and restart each ask for
 * confirmation first. Then they stop the game's frame loop, reset this screen and open either the
 * main menu or a fresh GameScreen. Resume calls dismiss, and sound flips the stored preference and
 * swaps its icon.
 */
package com.welvetec.jumperjack.screens;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.util.DialogButton;
import com.calteto.util.MiscUtils;
import com.calteto.util.PrefStore;
import com.calteto.widget.item.ImageToggle;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.game.ResourcePaths;
import com.welvetec.jumperjack.sound.SoundManager;

public class PauseMenuScreen extends BaseScreen implements ResourcePaths {

	private ImageToggle restartButton;
	private ImageToggle menuButton;
	private ImageToggle soundButton;
	private ImageToggle resumeButton;
	private GameScreen game;

	public PauseMenuScreen(GameScreen game) {
		this.game = game;
		// The snapshot is taken once, here, so the background stays as the game looked when it was
		// paused.
		setBackground(this.game.snapshot());
		initButtons();
		layoutButtons();
	}

	@Override
	public void drawBackground(DrawCanvas c) {
		super.drawBackground(c);
		// The blackout bitmap is stretched over the whole screen after the snapshot has been
		// drawn, darkening it.
		c.drawBitmap(0, 0, width, height, GameAssets.pauseBlackout, 0, 0);
	}

	protected void initButtons() {
		menuButton = new ImageToggle(pauseExitButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				MiscUtils.showDialog("Are you sure you want to quit?",
						new DialogButton[] { new DialogButton("Yes") {
							@Override
							public void onPressed() {
								// The game's loop is stopped before this overlay is reset and the
								// next screen opens.
								game.stopLoop();
								PauseMenuScreen.this.reset();
								openScene(new MainMenuScreen());
								showAd("onMainMenuFromGameScreen");
							}
						}, new DialogButton("No") {
							@Override
							public void onPressed() {
							}
						} });
			}
		};

		resumeButton = new ImageToggle(resumeButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				dismiss();
			}
		};

		restartButton = new ImageToggle(pauseRestartButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				MiscUtils.showDialog("Are you sure you want to restart?",
						new DialogButton[] { new DialogButton("Yes") {
							@Override
							public void onPressed() {
								game.stopLoop();
								PauseMenuScreen.this.reset();
								openScene(new GameScreen());
							}
						}, new DialogButton("No") {
							@Override
							public void onPressed() {
							}
						} });

			}
		};

		// The frame index is the same as on the main menu: 1 when sound is on, 0 when it is off.
		String[] frames = PrefStore.isSound() ? pauseMuteButtonFrames[1]
				: pauseMuteButtonFrames[0];
		soundButton = new ImageToggle(frames) {
			@Override
			public void onActivate() {
				PrefStore.setSound(!PrefStore.isSound());

				if (PrefStore.isSound()) {
					soundButton.loadBitmaps(pauseMuteButtonFrames[1]);
				} else {
					soundButton.loadBitmaps(pauseMuteButtonFrames[0]);
				}
				SoundManager.playClick();
			}
		};

	}

	protected void layoutButtons() {
		float step = 1.5f;

		// Buttons are centred in a column at 80% of the width, with the first button's centre at
		// one fifth of the height.
		int x = width * 8 / 10;
		int y = height / 5;
		addWidgetAt(resumeButton, x - resumeButton.getWidth() / 2, y
				- resumeButton.getHeight() / 2);

		// Each centre moves down by 1.5 times the height of the button above it. For example,
		// 80-pixel-high buttons give 120 pixels between centres and 40 pixels of free space.
		y += (int) (resumeButton.getHeight() * step);
		addWidgetAt(restartButton, x - restartButton.getWidth() / 2, y
				- restartButton.getHeight() / 2);

		y += (int) (restartButton.getHeight() * step);
		addWidgetAt(soundButton, x - soundButton.getWidth() / 2, y
				- soundButton.getHeight() / 2);

		y += (int) (soundButton.getHeight() * step);
		addWidgetAt(menuButton, x - menuButton.getWidth() / 2, y
				- menuButton.getHeight() / 2);
	}

}
