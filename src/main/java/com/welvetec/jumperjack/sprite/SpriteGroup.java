/*
 * List of sprites mirrored in a PhysicsWorld: adding puts a sprite in both, unless it is already
 * passed, and removing or clearing takes it out of both.
 */
package com.welvetec.jumperjack.sprite;

import java.util.ArrayList;

import com.calteto.engine.core.DrawCanvas;
import com.welvetec.jumperjack.scene.PhysicsWorld;

public abstract class SpriteGroup
{
	protected ArrayList<ActorSprite> sprites = new ArrayList<ActorSprite>();
	public PhysicsWorld world;

	public SpriteGroup(PhysicsWorld world)
	{
		this.world = world;
	}

	public void addSprite(ActorSprite s)
	{
		sprites.add(s);

		// Sprites already marked passed join the list but not the world.
		if (!s.isPassed())
			world.addBody(s);
	}

	public boolean removeSprite(ActorSprite s)
	{
		world.removeBody(s);

		return sprites.remove(s);
	}

	public void clear()
	{
		// Empties the list from the front, removing each body from the world first.
		while (sprites.size() > 0)
		{
			ActorSprite s = sprites.get(0);
			world.removeBody(s);
			sprites.remove(0);
		}
	}

	public void draw(DrawCanvas canvas)
	{
		ActorSprite sprite;

		for (int i=0; i<sprites.size(); i++)
		{
			sprite = sprites.get(i);

			if (sprite != null)
				sprite.draw(canvas);
			else
			{
				removeSprite(sprite);
			}
		}
	}
}
