/*
 * Player body held at x quarterWidth: a press while landed starts a jump that lifts it riseSpeed
 * per update until release or the screen top. After release plus hoverTime it becomes active again
 * until it lands. States 0 run, 1 jump and 2 dead each set the image and sounds. Two hitbox bodies
 * follow it every update and are what GameScene checks for deadly contacts. The coin count is
 * restored from and saved to PrefStore.
 */
package com.welvetec.jumperjack.sprite;

import android.graphics.Bitmap;

import app.collision.Polygon;
import geom.fixed.FixedMath;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.util.PrefStore;
import com.calteto.widget.item.StopWatch;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.scene.PhysicsBody;
import com.welvetec.jumperjack.sound.SoundManager;

/** The player's sprite. */
public class Player extends MovingSprite
{

	private double runSpeed;
	private boolean finished;
	private boolean landed;
	private boolean jumping;

	private int groundLine;
	private int lastInput;
	private int coinCount;
	private long jumpEndTime;
	private long deathTime;

	private PhysicsBody upperHitbox;
	private PhysicsBody frontHitbox;
	private StopWatch clock;

	public Player(int groundLine, StopWatch clock)
	{
		super(100, 100, Polygon.ofRadius(10), true);
		this.clock = clock;
		// Example: a ground y of 600 gives a line of 582.
		this.groundLine = groundLine * 97 / 100;
		// Starting at -1 makes setState(0) differ from the old state, so onStateChanged loads the
		// image before the size code below reads it.
		state = -1;
		setState(0);

		// With a 90-pixel image the offset is 30 and the body height 30, the middle third; the
		// width is half the image width.
		setDrawOffsetY(getImage().getHeight() / 3);
		setWidth(getImage().getWidth() / 2);
		setHeight(getImage().getHeight() - getDrawOffsetY() * 2);

		Polygon body = Polygon.ofRect(getWidth(), getHeight());
		body.setMass(409);
		body.setRestitution(0);

		setStepping(true);
		setEnabled(true);
		setShape(body);
		setSpinEnabled(false);
		setActive(true);

		setFlag(1);
		setKind((byte) 2);
		setX(quarterWidth);
		setY(this.groundLine - getHeight() / 2);

		setRunSpeed(scrollSpeed);
		updateLanding();

		// -1 makes the first press count as new.
		lastInput = -1;
		createHitboxes();
		updateHitboxes();

		coinCount = PrefStore.getInt("slgjjhjsd");
	}

	@Override
	public void draw(DrawCanvas canvas)
	{
		super.draw(canvas);

		for (int i=0; i<coinCount; i++)
		{
			// Each coin collected so far overlays item i's image at column state + 1; column 0 is
			// the one Spike draws.
			Bitmap coin = GameAssets.itemImages[i][getState() + 1];
			canvas.drawBitmap(getX() - coin.getWidth() / 2 - drawOffsetX, getY() - coin.getHeight() / 2 - drawOffsetY, coin.getWidth(), coin.getHeight(), coin, 0, 0);
		}


	}

	private void createHitboxes()
	{
		// Upper hitbox is a circle of radius two thirds of the width; the front one is a
		// quarter-width rectangle of full height.
		Polygon shape = Polygon.ofRadius((getWidth() * 2)/ 3);
		shape.setMass(409);
		shape.setRestitution(0);
		upperHitbox = new PhysicsBody(0, 0, shape, true);
		upperHitbox.setStepping(true);
		upperHitbox.setSpinEnabled(false);
		upperHitbox.setActive(false);
		upperHitbox.setFlag(1);
		upperHitbox.setKind((byte) 2);

		Polygon frontShape = Polygon.ofRect(getWidth() / 4, getHeight());
		frontShape.setMass(409);
		frontShape.setRestitution(0);
		frontHitbox = new PhysicsBody(0, 0, frontShape, true);
		frontHitbox.setStepping(true);
		frontHitbox.setSpinEnabled(false);
		frontHitbox.setActive(false);
		frontHitbox.setFlag(1);
		frontHitbox.setKind((byte) 2);
	}

	@Override
	protected void onStateChanged()
	{
		stateTime = 0;
		setImage(GameAssets.manImages[getState()]);

		switch (getState())
		{
		case 0:
			// Running sound
			SoundManager.play(2);
			break;

		case 1:
			// Jump sound
			SoundManager.play(3);
			SoundManager.stop(2);
			break;

		case 2:
			// Stop the other sounds and play the death sound
			SoundManager.stop(2);
			SoundManager.stop(3);
			SoundManager.play(4);
			// Start of the one-second delay after which update marks the player finished.
			deathTime = clock.getElapsedTime();
			setEnabled(false);
			break;
		}
	}

	private void updateLanding()
	{
		setLanded((getY() + getHeight() / 2) >= groundLine && !isJumping());

		if (isLanded())
		{
			setState(0);
		}
	}

	@Override
	public void update(int input)
	{
		if (getState() != 2)
		{
			updateLanding();
			handleInput(input);

			// Stored after handleInput so a jump starts only on a 0-to-1 change; holding the press
			// does not retrigger it.
			lastInput = input;
			updateHitboxes();
		}
		else if (clock.getElapsedTime() - deathTime > 1000)
			setFinished(true);
	}

	private void handleInput(int input)
	{
		if (isLanded())
		{
			if (input == 1 && input != lastInput)
			{
				setJumping(true);
				// Stays inactive while rising and until hoverTime ms after release, while y is set
				// directly.
				setActive(false);
				setY(getY() - riseSpeed);
				setState(1);
			}
		}
		else
		{
			// Releasing the touch ends the jump
			if (input == 0 && isJumping())
			{
				setJumping(false);
				jumpEndTime = clock.getElapsedTime();
			}

			// Rise while the jump lasts
			if (isJumping())
			{
				// Stop at the top of the screen
				if (getY() - getHeight() / 2 > 0)
				{
					setY(getY() - riseSpeed);
				}
				else
				{
					// Clamps the top edge to 0 and ends the rise.
					setY(getHeight() / 2);
					setJumping(false);
				}
			}
			else if (clock.getElapsedTime() - jumpEndTime > hoverTime && !getActive())
			{
				setActive(true);
			}

			// Rechecked so a landing in this update switches to state 0 at once.
			updateLanding();
		}
	}

	private void updateHitboxes()
	{
		// The x is reset each update, so horizontal movement from the world does not build up.
		setX(quarterWidth);

		upperHitbox.getPosition().x = this.getPosition().x;
		// Upper hitbox sits half the image height above the body centre; the front one is half the
		// width ahead and a third of the height up, all in fixed point.
		upperHitbox.getPosition().y = this.getPosition().y - FixedMath.toFixed(getImage().getHeight() / 2);

		frontHitbox.getPosition().x = this.getPosition().x + FixedMath.toFixed(getWidth() * 50 / 100);
		frontHitbox.getPosition().y = this.getPosition().y - FixedMath.toFixed(getHeight() / 3);
	}

	public void addCoin()
	{
		// Each coin is saved at once under the same key the constructor reads.
		coinCount++;

		// Store it
		PrefStore.setInt("slgjjhjsd", coinCount);

		SoundManager.play(1);
	}

	public double getRunSpeed()
	{
		return runSpeed;
	}

	public void setRunSpeed(double runSpeed)
	{
		this.runSpeed = runSpeed;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public boolean isLanded()
	{
		return landed;
	}

	public void setLanded(boolean landed)
	{
		this.landed = landed;
	}

	public boolean isJumping()
	{
		return jumping;
	}

	public void setJumping(boolean jumping)
	{
		this.jumping = jumping;
	}

	public PhysicsBody getUpperHitbox()
	{
		return upperHitbox;
	}

	public PhysicsBody getFrontHitbox()
	{
		return frontHitbox;
	}

	public int getCoinCount()
	{
		return coinCount;
	}
}
