/*
 * World subtype built from the base World that GameScene configures.
 */
package com.welvetec.jumperjack.scene;

import app.collision.World;

public class PhysicsWorld extends World
{
	public PhysicsWorld(World baseWorld)
	{
		super(baseWorld);
	}
}
