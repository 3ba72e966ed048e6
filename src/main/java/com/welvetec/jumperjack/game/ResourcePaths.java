/*
 * Collects the asset paths that the screens and GameAssets decode, and one Random shared by every
 * implementer. GameAssets.loadAssets turns each itemFrames row into one bitmap array, so item
 * kinds keep the row order given here. The loading bar pair holds the empty bar first and the fill
 * second.
 */
package com.welvetec.jumperjack.game;

import java.util.Random;

/**
 * Asset paths of the game's buttons, items and sounds. Button frames are [0] off, [1] on; the two
 * sound buttons hold one frame pair for sound off [0] and one for sound on [1].
 */
public interface ResourcePaths
{
	/**
	 * Fields of an interface are static and final, so this one generator is shared by every class
	 * that implements ResourcePaths.
	 */
	Random random = new Random();

	String[] loadingBarFrames = { "img/loading/bar_empty.png", "img/loading/bar_fill.png" };

	String[] playButtonFrames = { "img/buttons/play_off.png", "img/buttons/play_on.png" };
	String[] achievementsButtonFrames = { "img/buttons/achievements_off.png", "img/buttons/achievements_on.png" };
	String[] leaderboardsButtonFrames = { "img/buttons/leaderboards_off.png", "img/buttons/leaderboards_on.png" };
	String[] googlePlayButtonFrames = { "img/buttons/store_off.png", "img/buttons/store_on.png" };
	/**
	 * Worked case: with sound on and the button in its on frame, muteButtonFrames[1][1] gives
	 * sound_on_on.png. With sound off and the button off, [0][0] gives sound_off_off.png.
	 */
	String[][] muteButtonFrames = {
			{ "img/buttons/sound_off_off.png", "img/buttons/sound_off_on.png" },
			{ "img/buttons/sound_on_off.png", "img/buttons/sound_on_on.png" } };

	String[] notNowButtonFrames = { "img/rate/not_now_off.png", "img/rate/not_now_on.png" };
	String[] rateButtonFrames = { "img/rate/rate_off.png", "img/rate/rate_on.png" };

	String[] pauseExitButtonFrames = { "img/pause/quit_off.png", "img/pause/quit_on.png" };
	String[] resumeButtonFrames = { "img/pause/resume_off.png", "img/pause/resume_on.png" };
	String[] pauseRestartButtonFrames = { "img/pause/restart_off.png", "img/pause/restart_on.png" };
	/**
	 * Laid out like muteButtonFrames, with the pause screen's images.
	 */
	String[][] pauseMuteButtonFrames = {
			{ "img/pause/sound_off_off.png", "img/pause/sound_off_on.png" },
			{ "img/pause/sound_on_off.png", "img/pause/sound_on_on.png" } };

	/**
	 * The three result tabs (today, this week and all time) each take an off and on pair, like the
	 * buttons.
	 */
	String[] todayTubFrames = { "img/results/today_off.png", "img/results/today_on.png" };
	String[] thisWeekTubFrames = { "img/results/week_off.png", "img/results/week_on.png" };
	String[] allTimeTubFrames = { "img/results/all_time_off.png", "img/results/all_time_on.png" };
	String[] exitButtonFrames = { "img/results/menu_off.png", "img/results/menu_on.png" };
	String[] restartButtonFrames = { "img/results/restart_off.png", "img/results/restart_on.png" };
	String[] resultLeaderboardsButtonFrames = { "img/results/leaderboard_off.png", "img/results/leaderboard_on.png" };

	/** One row per item kind: [0] the pickup, [state + 1] the item worn while running, rising, dead. */
	String[][] itemFrames = {
			{ "img/items/hat.png", "img/items/hat_worn.png", "img/items/hat_worn.png", "img/items/hat_worn.png" },
			{ "img/items/belt.png", "img/items/belt_worn.png", "img/items/belt_worn.png", "img/items/belt_worn.png" },
			{ "img/items/boots.png", "img/items/boots_worn.png", "img/items/boots_worn.png", "img/items/boots_worn.png" } };

	/** 0 click, 1 coin, 2 run, 3 jump, 4 death. */
	String[] soundFiles = { "snd/click.wav", "snd/coin.wav", "snd/run.wav", "snd/jump.wav", "snd/death.wav" };
}
