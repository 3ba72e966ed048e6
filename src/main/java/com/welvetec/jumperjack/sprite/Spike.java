/*
 * Coin pickup of kind 3 whose height matches the gap between a pair's posts and whose image is
 * itemImages[type][0]; GameScene collects it on contact.
 */
package com.welvetec.jumperjack.sprite;

import app.collision.Polygon;

import com.welvetec.jumperjack.game.GameAssets;

public class Spike extends MovingSprite
{
	public Spike(int x, int y, int height, int type)
	{
		super(x, y, Polygon.ofRect(GameAssets.itemImages[type][0].getWidth(), height), false);
		setType(type);
		setImage(GameAssets.itemImages[getType()][0]);
		setWidth(getImage().getWidth());
		setHeight(height);
		getShape().setMass(409);
		getShape().setRestitution(0);
		setActive(false);
		setStepping(true);
		setFlag(3);
		setKind((byte) 3);
	}

	@Override
	protected void onStateChanged()
	{
	}
}
