/*
 * Drawable physics body: it keeps a bitmap, a logical width and height set by subclasses apart
 * from the image size, and draw offsets. Pixel coordinates are shifted left 12 bits into the
 * fixed-point position, so setX(5) stores 20480.
 */
package com.welvetec.jumperjack.sprite;

import android.graphics.Bitmap;

import app.collision.Polygon;

import com.calteto.engine.core.DrawCanvas;
import com.welvetec.jumperjack.scene.PhysicsBody;

public abstract class BitmapSprite extends PhysicsBody
{
	protected int width;
	protected int height;
	protected int defaultHeight = 43;

	protected int stateTime;
	protected int defaultFrame = 1;

	protected Bitmap image;
	protected int drawOffsetX;
	protected int drawOffsetY;

	protected boolean hidden;

	public BitmapSprite(int x, int y, Polygon shape, boolean cached)
	{
		super(x, y, shape, cached);
	}

	public void draw(DrawCanvas canvas)
	{
		if (!isHidden())
		{
			// The image is centred on the body position, then shifted up and left by the draw
			// offsets.
			canvas.drawBitmap(getX() - image.getWidth() / 2 - drawOffsetX, getY() - image.getHeight() / 2 - drawOffsetY, image.getWidth(), image.getHeight(), image, 0, 0);
		}
	}

	public int getX()
	{
		return getPosition().toPixelX();
	}

	public int getY()
	{
		return getPosition().toPixelY();
	}

	public void setX(int x)
	{
		getPosition().x = (x << 12);
	}

	public void setY(int y)
	{
		getPosition().y = (y << 12);
	}

	public void setImage(Bitmap image)
	{
		this.image = image;
	}

	public Bitmap getImage()
	{
		return image;
	}

	/**
	 * Logical size used for shapes and layout, which may differ from the image size.
	 */
	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getDrawOffsetY()
	{
		return drawOffsetY;
	}

	public void setDrawOffsetY(int drawOffsetY)
	{
		this.drawOffsetY = drawOffsetY;
	}

	public boolean isHidden()
	{
		return hidden;
	}
}
