package com.calteto.widget.item;

import android.graphics.Bitmap;

import com.calteto.engine.core.BaseScene;
import com.calteto.engine.core.DrawCanvas;
import com.calteto.util.BitmapLoader;

/** Bitmap toggle that shows an on or off sprite */
public abstract class ImageToggle extends Widget {
	
	/** Sprites */
	protected Bitmap onBitmap; 
	protected Bitmap offBitmap;
	protected Bitmap currentBitmap;
	protected Bitmap pressedBitmap;
	
	/** Load the off, on and optional pressed sprites */
	public ImageToggle(String[] bitmaps) {
		
		// Load images from list
		setOffBitmap( BitmapLoader.decodeAsset(
				bitmaps[0], BaseScene.viewport) );
		
		setOnBitmap( BitmapLoader.decodeAsset(
				bitmaps[1], BaseScene.viewport) );
		
		// The third, pressed sprite is optional; the first two must be present.
		if ( bitmaps.length > 2 ) {
			setPressedBitmap( BitmapLoader.decodeAsset(
					bitmaps[2], BaseScene.viewport) );	
		}

		// Start in the off state and set default touch behaviors
		setEnabled( false );
		// fireOnRelease set true means fireEvent fires this toggle only on release.
		setFireOnRelease( true );
		setCircular( false );
	}
	
    /** Reload the sprites and refresh the current one */
    public void loadBitmaps(String[] bitmaps) {
    	
		// Load images from list
		setOffBitmap( BitmapLoader.decodeAsset(
				bitmaps[0], BaseScene.viewport) );
		
		setOnBitmap( BitmapLoader.decodeAsset(
				bitmaps[1], BaseScene.viewport) );
		
		if ( bitmaps.length > 2 ) {
			setPressedBitmap( BitmapLoader.decodeAsset(
					bitmaps[2], BaseScene.viewport) );	
		}
		
		// Set current state
		if ( isEnabled() )
			currentBitmap = getOnBitmap();
		else 
			currentBitmap = getOffBitmap();
    }
    
	@Override
	public void render(DrawCanvas c) {
		
		if (isCircular())
			c.drawBitmap( 0, 0, getWidth(), getHeight(), currentBitmap, 0, 0 );
		else
			c.drawBitmap( 0, 0, getWidth(), getHeight(), currentBitmap, 0, 0 );
		
		// Drawing clears the redraw flag, so the scene is not asked to redraw again until the
		// state changes.
		setNeedsRedraw( false );
	}


	@Override
	public int getWidth() {
		// Sized by the larger sprite; pressedBitmap does not count, and the on and off sprites
		// must be loaded first.
		return Math.max( onBitmap.getWidth(), offBitmap.getWidth() );
	}

	@Override
	public int getHeight() {
		return Math.max( onBitmap.getHeight(), offBitmap.getHeight() );
	}
	
	public void setOnBitmap(Bitmap onBitmap) {
		this.onBitmap = onBitmap;
	}

	public Bitmap getOnBitmap() {
		return onBitmap;
	}

	public void setOffBitmap(Bitmap offBitmap) {
		this.offBitmap = offBitmap;
	}
	
	public Bitmap getOffBitmap() {
		return offBitmap;
	}
	
	public void setPressedBitmap(Bitmap pressedBitmap) {
		this.pressedBitmap = pressedBitmap;
	}
	
	/** Swap bitmap */
	@Override
	public void setEnabled(boolean set) {
		// Returns early on no change so currentBitmap is only swapped on a real transition.
		if (set ==  isEnabled())
			return;
		
		super.setEnabled( set );
		
		if ( isEnabled() )
			currentBitmap = getOnBitmap();
		else 
			currentBitmap = getOffBitmap();
	}
}
