/*
 * Runs one round of the game: it builds a physics world with a floor and a left wall, adds the
 * player and its two hitboxes to it, and keeps the scrolling posts and coins in a GroundLayer that
 * shares the same world. Each update moves the player from the pressed flag, checks hitbox
 * contacts left by the previous world step, spawns post pairs, scrolls the ground and then steps
 * the world. An intro phase freezes all of that until three seconds pass or a press arrives. The
 * score is half the passed posts. The static startTime and distance are shared with GroundLayer,
 * which adds one to distance per pair passed.
 */
package com.welvetec.jumperjack.scene;

import android.graphics.Color;
import android.graphics.Paint;

import app.collision.ContactPair;
import app.collision.SegmentIndex;
import app.collision.SoftBody;
import app.collision.World;
import geom.fixed.FixedVector;

import com.calteto.engine.core.BaseScene;
import com.calteto.engine.core.DrawCanvas;
import com.calteto.util.MiscUtils;
import com.calteto.util.NumberRenderer;
import com.calteto.util.PrefStore;
import com.calteto.widget.item.StopWatch;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.game.MyApp;
import com.welvetec.jumperjack.game.PhysicsConstants;
import com.welvetec.jumperjack.game.ResourcePaths;
import com.welvetec.jumperjack.sprite.GroundLayer;
import com.welvetec.jumperjack.sprite.Platform;
import com.welvetec.jumperjack.sprite.Player;
import com.welvetec.jumperjack.sprite.Spike;
import com.welvetec.jumperjack.sound.SoundManager;

public class GameScene implements ResourcePaths, PhysicsConstants
{
	private PhysicsWorld world;
	private GroundLayer ground;
	private Player player;
	/**
	 * Scroll distance from which the gap to the next pair is measured: half the screen width at
	 * first, later the scroll distance after the last pair plus four post widths.
	 */
	private long nextSpawn;
	private boolean pressed;
	private int highScore;
	private int obstacleCount;
	private StopWatch clock;
	/**
	 * Holds the start timestamp during update, then the milliseconds that update took.
	 */
	public long frameTime;
	private long introStartTime;
	private boolean introActive;

	/**
	 * distance starts equal to startTime and only GroundLayer increments it, so distance minus
	 * startTime counts the pairs passed, e.g. 5 pairs gives startTime + 5.
	 */
	public static long startTime;
	public static long distance;

	public GameScene(StopWatch clock)
	{
		this.clock = clock;
		init();

		// Player's constructor in init has already started sound 2 through state 0, so the intro
		// pauses it; clearing the flag shows the intro once per flag set.
		if (MyApp.introPending)
		{
			SoundManager.stop(2);
			MyApp.introPending = false;

			introActive = true;
			introStartTime = clock.getElapsedTime();
		}
	}

	private void init()
	{
		highScore = PrefStore.getInt("scores");

		// Must run before GroundLayer and Player are built, since both need the world or the
		// ground line it returns.
		int groundLine = buildWorld();

		ground = new GroundLayer(world);
		player = new Player(groundLine, clock);

		// The hitboxes are added to the world too, because touchesSolid reads their contact links.
		world.addBody(player);
		world.addBody(player.getUpperHitbox());
		world.addBody(player.getFrontHitbox());

		nextSpawn = BaseScene.screenWidth / 2;

		GameScene.startTime = System.currentTimeMillis();
		GameScene.distance = GameScene.startTime;
	}

	private int buildWorld()
	{
		// The floor runs from margin past the right edge to margin past the left edge and the wall
		// stands at -margin, e.g. screenWidth 800 gives a floor from x 880 to x -80.
		int margin = BaseScene.screenWidth / 10;
		int groundY = (BaseScene.screenHeight - GameAssets.soilImage.getHeight());

		World baseWorld = new World();

		SegmentIndex segments = new SegmentIndex();
		segments.addSegment(FixedVector.of(BaseScene.screenWidth + margin, groundY), FixedVector.of(-margin, groundY),
				(short) 2);
		segments.addSegment(FixedVector.of(-margin, groundY), FixedVector.of(-margin, 0), (short) 2);

		segments.getExtent().setRestitution(0);
		segments.getExtent().setMass(409);

		baseWorld.setGravity(gravity);
		baseWorld.setLinearDamping(damping);
		baseWorld.setSegments(segments);
		baseWorld.setBounds(-margin, margin + BaseScene.screenWidth);

		this.world = new PhysicsWorld(baseWorld);

		world.setRate(150);

		// Top of the soil image; Player lowers its ground line to 97% of this.
		return groundY;
	}

	public void draw(DrawCanvas canvas)
	{
		// Render regions
		ground.drawFar(canvas);
		// Order matters: far background, then posts, coins and near tiles, then the player and
		// score, with the intro overlay last so it covers them.
		ground.draw(canvas);
		player.draw(canvas);
		drawScore(canvas);

		drawIntroFlash(canvas);
	}

	public void drawScore(DrawCanvas canvas)
	{
		// Used only for its digit count, to place the best icon left of the best number.
		String bestText = String.valueOf(Math.max(getScore(), highScore));

		int paddingX = BaseScene.screenWidth / 80;
		int baseY = GameAssets.digitFrames[0][0].getHeight() * 6 / 10;

		NumberRenderer.drawNumbers(canvas, paddingX, baseY, GameAssets.digitFrames[0], getScore(), Color.WHITE, (byte)0, 999999);
		int rightX = BaseScene.screenWidth * 79 / 80;
		NumberRenderer.drawNumbers(canvas, rightX, baseY, GameAssets.digitFrames[1], Math.max(getScore(), highScore),
				Color.WHITE, (byte)2, 999999);
		// Icon x is rightX minus (digits + 1) digit widths minus the icon width, e.g. rightX 790,
		// best 123, digit width 20, icon 30 gives 790 - 80 - 30 = 680; it is centred vertically on
		// baseY.
		canvas.drawBitmap(rightX - (bestText.length() + 1) * GameAssets.digitFrames[1][0].getWidth() - GameAssets.bestIcon.getWidth(), baseY - GameAssets.bestIcon.getHeight() / 2,
				GameAssets.bestIcon.getWidth(), GameAssets.bestIcon.getHeight(), GameAssets.bestIcon, 0, 0);
	}

	private void drawIntroFlash(DrawCanvas canvas)
	{
		if (introActive)
		{
			int alpha;
			canvas.getPaint().setStyle(Paint.Style.FILL);

			canvas.setColor(Color.LTGRAY);
			alpha = canvas.getAlpha();
			// The old alpha is restored after the dimming rectangle so later drawing is not faded.
			canvas.setAlpha(130);
			canvas.drawRect(0, 0, BaseScene.screenWidth, BaseScene.screenHeight);
			canvas.setAlpha(alpha);

			// Balloon's left edge sits half the player image width right of the player's x, with
			// its bottom at the player's y.
			canvas.drawBitmap(player.getImage().getWidth() / 2 + player.getX(), player.getY() - GameAssets.speechBalloon.getHeight(),
					GameAssets.speechBalloon.getWidth(), GameAssets.speechBalloon.getHeight(), GameAssets.speechBalloon, 0, 0);

			// Drawn again above the grey overlay so the player is not dimmed.
			player.draw(canvas);

		}
	}

	/**
	 * Returns true once the player is finished, which Player sets one second after death.
	 */
	public boolean update()
	{
		int groundSpeed = 0;
		frameTime = System.currentTimeMillis();

		if (!introActive)
		{
			// A pressed scene sends input 1 to the player, the same value handleInput treats as a
			// press.
			player.update((isPressed()) ? 1 : 0);

			// Moving platforms when player isn't dead
			if (player.getState() != 2)
			{
				// State 2 is death; groundSpeed then stays 0, so the ground stops but scroll still
				// runs removal and sprite updates.
				groundSpeed = (int) player.getRunSpeed();

				// Collisions use the contact links from the previous world.step, before this
				// frame's step.
				checkCollisions();
				spawnObstacles();
			}

			ground.scroll(groundSpeed);

			try
			{
				world.step();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			// End the intro after three seconds
			if (clock.getElapsedTime() - introStartTime > 3000)
				introActive = false;
		}

		// Turns the start timestamp into the elapsed time of this update.
		frameTime = System.currentTimeMillis() - frameTime;
		return player.isFinished();
	}

	private void spawnObstacles()
	{
		// Spawning waits for a base gap of postPairGap plus a random extra of up to half
		// that.
		if (ground.getScrollDistance() - nextSpawn > postPairGap + MiscUtils.nextRandom(postPairGap / 2L))
		{
			// About 60% of checks spawn a pair; otherwise nextSpawn stays put and the check
			// repeats next frame.
			if (random.nextFloat() > 0.4)
			{
				// Out-of-range lanes are pulled back in: below 0 gives lane 1, or 0 when the
				// current lane is 1; above the top with 4 lanes gives lane 2, or 3 when the
				// current lane is 2.
				byte lane = (byte) (Platform.currentLane + MiscUtils.nextRandomSymmetric(2.0));

				if (lane < 0)
				{
					if (Platform.currentLane == 1)
						lane = 0;
					else
						lane = 1;
				}
				else if (lane >= GameAssets.postImages.length)
				{
					if (Platform.currentLane == GameAssets.postImages.length - 2)
						lane = (byte) (GameAssets.postImages.length - 1);
					else
						lane = (byte) (GameAssets.postImages.length - 2);
				}

				boolean spawnCoin = false;
				int coinY = 0;
				obstacleCount++;

				// The first post is the upper one; coinY becomes its bottom edge.
				Platform post = new Platform(lane, false);
				ground.addSprite(post);

				// A coin is added only when the pair count equals the scoreLevels entry for the
				// player's current coin count, and only while that count is within itemFrames.
				if (player.getCoinCount() < itemFrames.length && obstacleCount == scoreLevels[player.getCoinCount()])
				{
					coinY = post.getY() + post.getHeight() / 2;
					spawnCoin = true;
				}

				post = new Platform(lane, true);
				ground.addSprite(post);

				nextSpawn = (ground.getScrollDistance() + post.getWidth() * 4);

				if (spawnCoin)
				{
					// Gap between the upper post's bottom and the lower post's top, e.g. 200 and
					// 500 give height 300 and a centre of 350.
					int coinH = post.getY() - post.getHeight() / 2 - coinY;
					// coinCentreY is the vertical midpoint between the two posts, used as the
					// coin's y.
					int coinCentreY = coinY + (post.getY() - post.getHeight() / 2);

					coinCentreY /= 2;

					// The coin's type is the current coin count, which picks its row in
					// itemImages.
					Spike coin = new Spike(post.getX(), coinCentreY, coinH, player.getCoinCount());

					ground.addSprite(coin);
				}
			}
		}
	}

	/**
	 * Death comes from either hitbox touching a non-coin body; the main body's links are then
	 * scanned for coins.
	 */
	private void checkCollisions()
	{

		if (player.getState() != 2)
		{
			if (touchesSolid(player.getUpperHitbox()) || touchesSolid(player.getFrontHitbox()))
			{
				player.setState(2);
			}

			collectCoins(player);
		}
	}

	/**
	 * Walks the body's links until the first null or the end of the array, taking the other body
	 * of each pair by comparing group ids.
	 */
	private void collectCoins(PhysicsBody body)
	{
		ContactPair[] contacts = body.getLinks();

		for (int i = 0; i < contacts.length && contacts[i] != null; i++)
		{
			SoftBody neighbor = null;
			if (contacts[i].getBodyA().getGroupId() == body.getGroupId())
				neighbor = contacts[i].getBodyB();
			else
				neighbor = contacts[i].getBodyA();

			// Bodies with a negative group id are skipped before the cast to PhysicsBody.
			if (neighbor.getGroupId() >= 0)
			{
				// Kind 3 is the kind Spike sets; marking it collected makes GroundLayer.scroll
				// remove it on the next scroll.
				if (((PhysicsBody) neighbor).getKind() == 3 && !((PhysicsBody) neighbor).isCollected())
				{
					player.addCoin();
					neighbor.setStepping(false);
					((PhysicsBody) neighbor).setCollected(true);
				}
			}
		}
	}

	/**
	 * Only the first contact link is checked; a coin there is collected and does not count as a
	 * hit, while any other body with a non-negative group id does.
	 */
	private boolean touchesSolid(PhysicsBody body)
	{
		ContactPair[] contacts = body.getLinks();

		if (contacts[0] != null)
		{
			SoftBody neighbor = null;
			if (contacts[0].getBodyA().getGroupId() == body.getGroupId())
				neighbor = contacts[0].getBodyB();
			else
				neighbor = contacts[0].getBodyA();

			if (neighbor.getGroupId() >= 0)
			{
				if (((PhysicsBody) neighbor).getKind() == 3)
				{
					if (!((PhysicsBody) neighbor).isCollected())
					{
						player.addCoin();
						neighbor.setStepping(false);
						((PhysicsBody) neighbor).setCollected(true);
					}

					return false;
				}
				else
					return true;
			}
		}

		return false;
	}

	public int getScore()
	{
		// Each pair has two kind-0 posts, so 7 passed posts gives a score of 3.
		return ground.getPassedCount() / 2;
	}

	public Player getPlayer()
	{
		return player;
	}

	public void dispose()
	{
		// clear takes every ground sprite's body out of the world before the references are
		// dropped.
		ground.clear();
		ground = null;
		world = null;
		player = null;
	}

	public boolean isPressed()
	{
		return pressed;
	}

	public void setPressed(boolean pressed)
	{
		this.pressed = pressed;

		// Pressing during the intro ends it.
		if (introActive && isPressed())
		{
			introActive = false;
		}
	}

}
