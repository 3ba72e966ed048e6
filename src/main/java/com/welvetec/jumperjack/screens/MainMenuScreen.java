/*
 * Builds the main menu from five image buttons placed relative to the screen width and height,
 * over the main background. The constructor must create the buttons before laying them out,
 * because the layout reads each button's size. Play resets this screen, opens a GameScreen and may
 * then show the rate prompt. Achievements and leaderboards first ask GamesAuth for sign-in and
 * open their view only if it succeeds. Sound flips the stored preference, store opens the market
 * search link, and dismiss asks before quitting.
 */
package com.welvetec.jumperjack.screens;

import ads.MusicPlayer;
import com.calteto.games.auth.GamesAuth;
import com.calteto.engine.core.GameActivity;
import com.calteto.util.DialogButton;
import com.calteto.util.MiscUtils;
import com.calteto.util.PrefStore;
import com.calteto.widget.item.ImageToggle;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.game.MyApp;
import com.welvetec.jumperjack.sound.SoundManager;

public class MainMenuScreen extends BaseScreen {

	private ImageToggle playButton;
	private ImageToggle soundButton;
	private ImageToggle storeButton;
	private ImageToggle leaderboardButton;
	private ImageToggle achievementsButton;

	public MainMenuScreen() {
		// Must run before layoutButtons, which reads the width and height of each button.
		initButtons();
		layoutButtons();
		setBackground(GameAssets.mainBackground);
	}

	@Override
	public void activate() {
		super.activate();
		MusicPlayer.getInstance().setVisible(false);
	}

	@Override
	public void reactivate() {
		super.reactivate();
		MusicPlayer.getInstance().setVisible(false);
	}

	/**
	 * Counts calls in the stored "rate_count" and only saves counts below 12, so from then on
	 * count stays at 12. Traced: stored 4 gives count 5, which always shows; stored 7 gives 8, a
	 * 20% chance; stored 11 gives 12, which is not saved, and every later call has a 35% chance.
	 * Counts below 5 never show.
	 */
	private boolean shouldShowRatePrompt() {
		boolean show = false;
		int count = PrefStore.getInt("rate_count") + 1;
		if (count < 12) {
			PrefStore.setInt("rate_count", count);
		}

		// always on the fifth game, afterwards by chance
		if (count == 5) {
			show = true;
		} else if (count >= 5) {
			if (count < 10) {
				show = random.nextFloat() * 100 < 20;
			} else {
				show = random.nextFloat() * 100 < 35;
			}
		}

		// The random draw happens even after the user has rated, but the result is true only while
		// PrefStore.isRated() is false.
		if (show && !PrefStore.isRated()) {
			return true;
		}

		return false;
	}

	private void startGame() {
		// Every game start goes through here, so each start adds one to the rate counter checked
		// just after the game screen is opened.
		reset();
		openScene(new GameScreen());

		if (shouldShowRatePrompt()) {
			showRatePrompt();
		}
	}

	protected void initButtons() {
		playButton = new ImageToggle(playButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				startGame();
			}
		};

		achievementsButton = new ImageToggle(achievementsButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				// Sign-in is asynchronous; when it fails the callback gets false and nothing is
				// opened.
				GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							GameActivity.getInstance().getGamesManager()
									.showAchievements();
						}
					}
				});
			}
		};

		// Index 0 holds the sound-off frames and index 1 the sound-on frames; the stored
		// preference picks one, so this first value is always replaced.
		String[] frames = muteButtonFrames[0];

		if (!PrefStore.isSound()) {
			frames = muteButtonFrames[0];
		} else {
			frames = muteButtonFrames[1];
		}

		soundButton = new ImageToggle(frames) {
			@Override
			public void onActivate() {
				// The preference is flipped first and the bitmaps are chosen from the new value,
				// so the icon always matches the state just saved.
				PrefStore.setSound(!PrefStore.isSound());
				if (!PrefStore.isSound()) {
					soundButton.loadBitmaps(muteButtonFrames[0]);
				} else {
					soundButton.loadBitmaps(muteButtonFrames[1]);
				}
				SoundManager.playClick();
			}
		};

		soundButton.setTouchPadding(30);

		leaderboardButton = new ImageToggle(leaderboardsButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();
				GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							GameActivity.getInstance().getGamesManager()
									.showLeaderboards();
						}
					}
				});
			}
		};

		storeButton = new ImageToggle(googlePlayButtonFrames) {
			@Override
			public void onActivate() {
				SoundManager.playClick();

				// runOnUiThread makes the link open on Android's UI thread, whatever thread runs
				// onActivate.
				GameActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MiscUtils.openUrl(MyApp.marketSearchUrl);
					}
				});
			}
		};

		storeButton.setTouchPadding(30);

	}

	protected void layoutButtons() {
		// For example, a 960 by 540 screen gives a margin of 20. With a 200-wide play button, x is
		// 380. y is 360 plus half the button's height, which puts the button's top edge below the
		// two-thirds line.
		int margin = width / 48;

		int x = width / 2 - playButton.getWidth() / 2;
		int y = height * 2 / 3 + playButton.getHeight() / 2;
		addWidgetAt(playButton, x, y);

		int rowGap = (int) (1.5f * playButton.getHeight());
		x = margin;
		y = playButton.getPosY() + rowGap;
		// Overwrites the y computed from the play button, so the achievements button is always at
		// the bottom edge.
		y = height - achievementsButton.getHeight() - height / 36;
		addWidgetAt(achievementsButton, x, y);

		// Mirrors the achievements button: margin from the right edge and height/36 above the
		// bottom.
		x = width - leaderboardButton.getWidth() - margin;
		y = height - leaderboardButton.getHeight() - height / 36;
		addWidgetAt(leaderboardButton, x, y);

		// Mirrors the store button at width/48 on the left, putting the sound button the same
		// margin from the right edge.
		x = width * 47 / 48 - soundButton.getWidth();
		y = height / 36;
		addWidgetAt(soundButton, x, y);

		// Uses the same offsets as the sound button, but from the top-left corner.
		x = width / 48;
		y = height / 36;
		addWidgetAt(storeButton, x, y);
	}

	@Override
	public boolean dismiss() {
		// Returns false straight away; the dialog decides later. Yes resets this screen, shows the
		// exit ad and finishes the activity, and No does nothing.
		MiscUtils.showDialog("Are you sure you want to quit?",
				new DialogButton[] { new DialogButton("Yes") {
					@Override
					public void onPressed() {
						reset();
						showAd("onExit");
						GameActivity.getInstance().finish();
					}
				}, new DialogButton("No") {
					@Override
					public void onPressed() {
					}
				} });

		return false;
	}

}
