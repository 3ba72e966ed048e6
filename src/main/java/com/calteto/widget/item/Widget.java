package com.calteto.widget.item;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.widget.Scene;

public abstract class Widget {
	
	/** Widget takes no touch input */
	protected boolean disabled;
	
	/** Widget doesn't render or pick up input */
	protected boolean hidden;
	
	/** Widget enabled flag (for touch overlap prevention) */
	private boolean enabled = true;
	
	/** Widget position */
	private int posX;
	private int posY;
	
	/** Extra touch margin, or touch radius for circular widgets */
	private int touchPadding;
	
	/** Widget fires on release rather than on press */
	private boolean fireOnRelease;
	
	/** Widget will use radial touch detection during the activation phase */
	private boolean circular;
	
	/** Container scene */
	protected Scene scene;

	/** Widget wants the scene to redraw */
	private boolean needsRedraw;
	
	/** Prevent faster touch-triggered events from occurring*/
	protected long lastTapTime;
    
	/** Hit-test a touch, update the enabled state and return whether the touch is inside */
	public boolean handleTouch(float x, float y, byte event) {
		
		boolean inBounds = true;
		
		if (isCircular()) {
			// Measures from the widget's centre, with touchPadding as radius.
			double distance = Math.sqrt( 
				    Math.pow(getPosX() + getWidth() / 2.0 - (x), 2.0) + 
				    Math.pow(getPosY() + getHeight() / 2.0 - (y), 2.0));
			
			// Radial hit test against the touch padding
			inBounds = ( distance < getTouchPadding() );
			
		} else	
			inBounds =	posX - getTouchPadding() < x &&
					x < posX + getWidth() + getTouchPadding() &&
					posY - getTouchPadding() < y &&
					y < posY + getHeight() + getTouchPadding();
		
		// The enabled state follows fireEvent: true while a press is in bounds, always false after
		// a release.
		setEnabled( fireEvent(event, inBounds) ); 
		return inBounds;
	}
    
	public final static byte ACTION_PRESS = 0;
	public final static byte ACTION_RELEASE = 1;
		
	/** Fire the widget's action on a press or release; returns the new enabled state */
	protected boolean fireEvent(byte event, boolean inBounds) {
        
        switch (event) {
        case ACTION_PRESS:
        	
        	// Fire on hit when not firing on release; stay enabled while in bounds
        	if (inBounds && !firesOnRelease() && passesDebounce())
        		onActivate();
        	
        	return inBounds;
        	
        case ACTION_RELEASE:
        	
        	// Fire event on hit when firing on release, then clear state
        	if (inBounds && firesOnRelease() && passesDebounce())
        		onActivate();
        	
        	return false;
        	
        default:
        	return false;
        }
	}
	
	/** Enabled state; a change flags a redraw */
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean set) {
		// Only a real change flags a redraw, so repeated calls stay quiet.
		if (isEnabled() != set) {
			enabled = set;
			setNeedsRedraw( true );
		}
	}
	
	// HELPER METHODS
	
	public void setPosX(int posX) {
		this.posX = posX;
	}
	public int getPosX() { return posX; }
	
	public void setPosY(int posY) {
		this.posY = posY;
	}
	public int getPosY() { return posY; }
	
	/** Fires on release */
	public boolean firesOnRelease() {
		return fireOnRelease;
	}
	
	/** Set whether it fires on release */
	public void setFireOnRelease(boolean fireOnRelease) {
		this.fireOnRelease = fireOnRelease;
	}

	public boolean isCircular() {
		return circular;
	}

	public void setCircular(boolean circular) {
		this.circular = circular;
		
		// Set default touch area to radius
		if (isCircular())
			setTouchPadding(
                    (int)(Math.sqrt( 
                    	    Math.pow(getWidth(), 2.0) + 
                    	    Math.pow( getHeight(), 2.0)) 
                    	  / 2.0));
	}
	
	/** Get radius for delta detection during touch input */
	public int getTouchPadding() {
		return touchPadding;
	}

	public void setTouchPadding(int touchPadding) {
		this.touchPadding = touchPadding;
	}

	public boolean needsRedrawFlag() {
		return needsRedraw;
	}
	
	public void setNeedsRedraw(boolean needsRedraw) {
		this.needsRedraw = needsRedraw;
	}
	
	/** Prevent phantoms from interfering with typical widget touch control */
	private boolean passesDebounce() {
		// Taps less than 50 ms after the last accepted one are ignored; only an accepted tap moves
		// the timestamp.
		if (System.currentTimeMillis() - lastTapTime < 50) 
			return false;
		lastTapTime = System.currentTimeMillis();
		return true;
	}
	
	public abstract void onActivate();
	
	public abstract void render(DrawCanvas c);
	
	public Scene getScene() { return scene; }
	public void setScene(Scene scene) {
		this.scene = scene;
	}
	
	/** Invisible */
	public boolean isHidden() {
		return hidden;
	}

	/** Can't be used */
	public boolean isDisabled() {
		return disabled;
	}
	
	/** Set the disabled state */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public abstract int getWidth();
	
	public abstract int getHeight();
	
	/** Reset hook called by the scene */
	public void reset() {}
}
