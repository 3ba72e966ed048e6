/*
 * Post sprite for one lane: the full image sits on the screen bottom, the other hangs near the
 * top, and both start just beyond the right edge. The lane is kept in the static currentLane,
 * which GameScene reads to choose the next pair's lane.
 */
package com.welvetec.jumperjack.sprite;

import app.collision.Polygon;

import com.calteto.engine.core.BaseScene;
import com.welvetec.jumperjack.game.GameAssets;

public class Platform extends MovingSprite
{

	public static int currentLane;

	public Platform(int lane, boolean full)
	{
		// The initial circle shape is replaced below by a rectangle matching the image.
		super(100, 100, Polygon.ofRadius(50), false);
		currentLane = lane;
		setType(lane);
		setImage(GameAssets.postImages[getType()][full ? 0 : 1]);
		setWidth(image.getWidth());
		setHeight(image.getHeight());

		Polygon shape = Polygon.ofRect(getWidth(), getHeight());
		shape.setMass(409);
		shape.setRestitution(0);
		setShape(shape);

		setActive(false);
		setEnabled(false);
		setStepping(true);
		setFlag(0);

		setKind((byte) 0);

		setX(BaseScene.screenWidth + getWidth() / 2);
		// Full posts rest on the screen bottom; others centre at 49% of their height, e.g. height
		// 400 puts the centre at 196.
		setY(full ? (BaseScene.screenHeight - getHeight() / 2) : 49 * getHeight() / 100);
	}

	@Override
	protected void onStateChanged()
	{
	}
}
