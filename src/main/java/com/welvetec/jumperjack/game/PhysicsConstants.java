package com.welvetec.jumperjack.game;

import com.calteto.engine.core.BaseScene;

/**
 * Tuning of the run: lengths are in pixels, speeds in pixels per frame unless noted.
 */
public interface PhysicsConstants
{
	/** The player's x, and the line a post has passed once its right edge is left of it. */
	int quarterWidth = BaseScene.screenWidth / 4;

	/** Pixels the player rises each frame while the touch is held. */
	int riseSpeed = 10;

	/** Pixels the ground scrolls each frame. */
	int scrollSpeed = 8;

	/** Gravity in pixels per second squared. */
	int gravity = 1200;

	/** Velocity damping per physics step, in 4096ths; with the gravity it caps the fall speed. */
	int damping = 200;

	/** Base gap in pixels between two pairs of posts. */
	int postPairGap = 160;

	/** Milliseconds the player hovers after the touch is released, before falling. */
	int hoverTime = 200;

	/** Obstacle counts at which the next item appears, and the scores of the achievements. */
	int[] scoreLevels = { 1, 5, 10, 25, 50 };

	/**
	 * One id per entry of scoreLevels, in the same order, so both arrays must stay the same
	 * length; id i belongs to the score scoreLevels[i].
	 */
	String[] achievementIds = { "ACHIEVEMENT_ID_PLACEHOLDER_1", "ACHIEVEMENT_ID_PLACEHOLDER_5",
			"ACHIEVEMENT_ID_PLACEHOLDER_10", "ACHIEVEMENT_ID_PLACEHOLDER_25", "ACHIEVEMENT_ID_PLACEHOLDER_50" };
}
