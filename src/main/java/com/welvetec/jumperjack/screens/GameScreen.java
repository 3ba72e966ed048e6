package com.welvetec.jumperjack.screens;

import android.view.MotionEvent;

import ads.MusicPlayer;
import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.core.InputEvent;
import com.calteto.widget.item.FrameLoop;
import com.welvetec.jumperjack.scene.GameScene;
import com.welvetec.jumperjack.sound.SoundManager;

public class GameScreen extends BaseScreen {

	private boolean gameOver;
	/**
	 * Runs at 1000 / 28 = 35 ms per frame under integer division, about 28.6 frames per second
	 * rather than exactly 28.
	 */
	private FrameLoop frameLoop = new FrameLoop(1000 / 28) {

		@Override
		public boolean update() {
			if (gameScene != null) {
				requestRedraw();
				// The world's update result is stored as this screen's game-over flag; a true
				// result ends the loop on the next return.
				GameScreen.this.setGameOver(gameScene.update());
			}
			// Returning false stops the loop, so the loop ends as soon as the world reports it is
			// finished.
			return !isGameOver();
		}

		@Override
		public void render() {
			// The score is read before reset(), because reset() disposes the world and sets it to
			// null.
			int score = gameScene.getScore();
			reset();
			if (isGameOver()) {
				openScene(new ResultsScreen(score));
			}
		}

	};

	private GameScene gameScene;

	public GameScreen() {

		gameScene = new GameScene(frameLoop.getFrameTimer());
		frameLoop.start();

	}

	@Override
	public void activate() {
		super.activate();
		MusicPlayer.getInstance().setVisible(true);
		showAd("onGameScreen");
	}

	@Override
	public void deactivate() {
		// deactivate and reactivate use opposite paused values; swapping their bodies changes when the
		// loop and sounds stop.
		frameLoop.setPaused(true);
		SoundManager.stop(2);
		SoundManager.stop(3);
	}

	@Override
	public void reactivate() {
		frameLoop.setPaused(false);
		SoundManager.resume(2);
		SoundManager.resume(3);
	}

	@Override
	public void drawForeground(DrawCanvas c) {
		gameScene.draw(c);
	}

	@Override
	public boolean onTouch(InputEvent event) {
		// Returns false even when the world exists, so touches are never reported as consumed by
		// this screen.
		if (super.onTouch(event) || gameScene == null) {
			return false;
		}

		switch (event.getEvent().getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			gameScene.setPressed(true);
			break;

		case MotionEvent.ACTION_UP:
		default:
			gameScene.setPressed(false);
			break;
		}

		return false;
	}

	@Override
	public void reset() {
		frameLoop.setRunning(false);
		boolean retry = true;
		// Retries join until it completes, so the world is never disposed while the loop thread
		// could still be using it.
		while (retry) {
			try {
				frameLoop.join();
				retry = false;
			} catch (InterruptedException ex) {
				System.out.println("=======" + ex.getMessage());
			}
		}
		gameScene.dispose();
		gameScene = null;
		super.reset();
	}

	@Override
	public boolean dismiss() {
		// State 2 skips the pause menu; any other state pauses the loop and opens it.
		if (gameScene.getPlayer().getState() != 2) {
			frameLoop.setPaused(true);
			openScene(new PauseMenuScreen(this));
			showAd("onPauseMenu");
		}
		return false;
	}

	public boolean isGameOver() {
		return gameOver;
	}

	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}

	public void stopLoop() {
		frameLoop.setRunning(false);
	}

	@Override
	public void onPause() {

		dismiss();
	}

}
