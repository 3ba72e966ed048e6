package com.welvetec.jumperjack.sprite;

import app.collision.Polygon;
import geom.fixed.FixedVector;

/**
 * Sprite that scrolls left with the ground and runs onStateChanged only when its state really
 * changes.
 */
public abstract class MovingSprite extends ActorSprite
{

	public MovingSprite(int x, int y, Polygon shape, boolean cached)
	{
		super(x, y, shape, cached);
	}

	@Override
	public void update(int groundSpeed)
	{
		// Scroll left together with the ground
		translate(FixedVector.of(-groundSpeed, 0), 150);
	}

	@Override
	public void setState(int newState)
	{
		// Setting the same state again does nothing, so sounds and timers are not restarted.
		if (newState != state)
		{
			super.setState(newState);
			stateTime = 0;
			onStateChanged();
		}
	}

	/** Called after the state has changed. */
	protected abstract void onStateChanged();
}
