/*
 * Holds the scrolling posts and coins together with two image layers: near soil tiles and a far
 * background moving at a third of the speed. Each scroll advances the distance, recomputes both
 * tile offsets, counts posts passing the player's x and removes sprites that are collected or off
 * the left edge; the rest move by the ground speed.
 */
package com.welvetec.jumperjack.sprite;

import android.graphics.Bitmap;

import com.calteto.engine.core.BaseScene;
import com.calteto.engine.core.DrawCanvas;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.game.PhysicsConstants;
import com.welvetec.jumperjack.game.ResourcePaths;
import com.welvetec.jumperjack.scene.GameScene;
import com.welvetec.jumperjack.scene.PhysicsWorld;

public class GroundLayer extends SpriteGroup implements ResourcePaths
{
	private Bitmap groundTile;

	private long scrollDistance;
	private int passedCount;
	private int nearOffset;
	private int farOffset;

	public GroundLayer(PhysicsWorld world)
	{
		super(world);
		this.groundTile = GameAssets.soilImage;
	}

	@Override
	public void draw(DrawCanvas canvas)
	{
		ActorSprite sprite;

		for (int i=0; i<sprites.size(); i++)
		{
			sprite = sprites.get(i);

			if (sprite != null)
			{
				// New posts start at exactly screenWidth + width/2, so this strict test hides them
				// until their first move.
				if (sprite.getX() < BaseScene.screenWidth + sprite.getWidth()/2)
					sprite.draw(canvas);
			}
		}

		// Draw the near ground tiles last
		drawTiles(canvas, groundTile, nearOffset);
	}

	private void drawTiles(DrawCanvas canvas, Bitmap image, int offset)
	{
		// Two copies side by side, starting at the offset, e.g. tile width 400 and offset -200
		// give copies at -200 and 200.
		canvas.drawBitmap(offset, BaseScene.screenHeight - image.getHeight(), image.getWidth(), image.getHeight(), image, 0, 0);
		canvas.drawBitmap(offset + image.getWidth(), BaseScene.screenHeight - image.getHeight(), image.getWidth(), image.getHeight(), image, 0, 0);
	}

	public void drawFar(DrawCanvas canvas)
	{
		drawTiles(canvas, GameAssets.gameBackground, farOffset);
	}

	public void scroll(int groundSpeed)
	{
		scrollDistance += groundSpeed;
		// Example: scrollDistance 1000 and tile width 400 give -(1000 % 400) = -200; the far layer
		// uses 1000 / 3 = 333.
		nearOffset = (int) (-scrollDistance % groundTile.getWidth());
		farOffset = (int) (-(scrollDistance / 3) % GameAssets.gameBackground.getWidth());

		for (int i=0; i<sprites.size(); i++)
		{
			ActorSprite s = sprites.get(i);

			if (s != null)
			{
				// Sprites fully past the left edge are flagged collected so the check below
				// removes them.
				if (s.getX() < -s.getWidth() / 2)
				{
					s.setCollected(true);
				}

				if (s.getKind() == 0)
				{
					// A post is counted once, when its right edge crosses quarterWidth, the
					// player's fixed x.
					if (!s.isPassed() && s.getX() + s.getWidth() / 2 < PhysicsConstants.quarterWidth)
					{
						s.setPassed(true);
						passedCount++;

						// Every second passed post, one pair, bumps the shared distance.
						if (passedCount % 2 == 0)
						{
							GameScene.distance++;
						}
					}
				}
				if (s.isCollected())
				{
					removeSprite(s);
					// Removal shifts later sprites down one slot, so the index steps back to avoid
					// skipping one.
					i--;
				}
				else
					s.update(groundSpeed);
			}
		}
	}

	public long getScrollDistance()
	{
		return scrollDistance;
	}

	public int getPassedCount()
	{
		return passedCount;
	}

}
