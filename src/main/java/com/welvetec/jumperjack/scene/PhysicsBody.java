/*
 * Physics body with game flags: kind tells posts (0), player parts (2) and coins (3) apart,
 * collected marks pickup or removal, and passed records that GroundLayer has counted a post.
 */
package com.welvetec.jumperjack.scene;

import app.collision.Polygon;
import app.collision.SoftBody;

import com.welvetec.jumperjack.game.ResourcePaths;

public class PhysicsBody extends SoftBody implements ResourcePaths
{
	private boolean collected;
	private boolean passed;
	private byte kind;
	private int hitHeight = 50;

	public PhysicsBody(int x, int y, Polygon shape, boolean cached)
	{
		super(x, y, shape, cached);
	}

	public byte getKind()
	{
		return kind;
	}

	public void setKind(byte kind)
	{
		this.kind = kind;
	}

	public boolean isCollected()
	{
		return collected;
	}

	public void setCollected(boolean collected)
	{
		this.collected = collected;
	}

	public boolean isPassed()
	{
		return passed;
	}

	public void setPassed(boolean passed)
	{
		this.passed = passed;
	}
}
