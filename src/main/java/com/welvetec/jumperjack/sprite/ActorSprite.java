/*
 * Adds a byte-sized type and state to the bitmap body; values passed to the setters are truncated
 * to a byte, and update takes one int per frame.
 */
package com.welvetec.jumperjack.sprite;

import app.collision.Polygon;

import com.welvetec.jumperjack.game.PhysicsConstants;
import com.welvetec.jumperjack.game.ResourcePaths;

public abstract class ActorSprite extends BitmapSprite implements ResourcePaths, PhysicsConstants
{
	protected byte type;
	protected byte state;

	public ActorSprite(int x, int y, Polygon shape, boolean cached)
	{
		super(x, y, shape, cached);
	}

	public byte getType()
	{
		return type;
	}

	/**
	 * The argument is cast to a byte, so values outside -128..127 wrap.
	 */
	public void setType(int type)
	{
		this.type = (byte) type;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = (byte) state;
	}

	public abstract void update(int groundSpeed);
}
