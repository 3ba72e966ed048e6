package com.calteto.widget.item;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.core.InputEvent;

import java.util.ArrayList;

/** A Scene equivalent for widgets */
public class WidgetGroup extends Widget {

	/** Child widgets */
	protected ArrayList<Widget> children = new ArrayList<Widget>();

	/** Group dimensions */
	private int width;
	private int height;
	
	/** Dynamic-sized content area */
	private int contentHeight;
	private int contentWidth;
	
	/** Group scroll offset - pixels */
	private float scrollX;
	private float scrollY;
	
	/** Optional label icon */
	private Bitmap icon;
	
	/** Create a group of the given size */
	public WidgetGroup(int width, int height) {

		setFireOnRelease( false );
		
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void onActivate() {
		
	}

	public int getWidth() { return width; }
	
	public int getHeight() { return height; }

	@Override
	public void render(DrawCanvas c) 
	{
		c.getCanvas().save();
		c.getCanvas().translate( scrollX, scrollY );
		
		// Draw scrollable surface
		drawIcon(c);
		drawChildren(c);
		
		// Remove scroll offset
		c.getCanvas().restore();
	}
	
	/** Add a widget to the scene (arranged by scene) */
	public void addChildAt(Widget widget, int px, int py) {
		
		// Set position and expand clipping area of scroller group
		widget.setPosX( px );
		widget.setPosY( py );
		
		// Set total found range
		contentWidth = Math.max(contentWidth, px + widget.getWidth());
		contentHeight = Math.max(contentHeight, py + widget.getHeight());
		
		addChild( widget );
	}
	
	/** Draw the centered icon, if set */
	public void drawIcon(DrawCanvas c) {
		if (icon != null)
			c.drawBitmap(
					(getWidth() - icon.getWidth()) / 2,
					(getHeight() - icon.getHeight()) / 2, icon.getWidth(), icon.getHeight(),
					icon, 0, 0);
	}
	
	/** Scroll by some number of pixels from old offset */
	public void scrollBy(float dy) {
		
		// Only scroll when enabled and the content is taller than the group
		if (!isEnabled() || getHeight() > contentHeight)
			return;
		
		// Scroll within bounds, trimming any overrun
		float nextScroll = scrollY - dy;
		
		if (nextScroll <= 0) {
			// Clamps at the end of the content: with height 100 and contentHeight 300, scrollY
			// stops at -200. A positive next value clamps to zero, so scrollY never goes above zero.
			if (-1 * nextScroll + height < contentHeight)
				scrollY = nextScroll;
			else 
				scrollY = height - contentHeight;
		} else
			scrollY = 0;
		
		// Set drag flag
		dragged = true;
	}
	
	/** Pass a touch event to the children in scrolled local coordinates */
	public boolean onTouch( InputEvent event ) {
		
		int action = event.getEvent().getActionMasked();
		int pc = event.getEvent().getPointerCount();
		boolean acted = false;

		// Store widget acting state (prevent doubles)
		boolean[] acts = new boolean[ children.size() ];

		for ( int i = 0 ; i < pc ; i++ ) {
			// Uses the primary pointer for every pass and turns it into child coordinates by
			// removing the group position and the scroll offset.
			float x = event.getLocalX() - getPosX() - scrollX;
			float y = event.getLocalY() - getPosY() - scrollY;

			switch (action) {
			// Press or move (can fire events)
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				acted = dispatchTouch(false, x, y, acts);
				break;

				// Release or cancel
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				acted = dispatchTouch(true, x, y, acts);
				// A release always ends the drag, even if no child was enabled.
				dragged = false;
				break;

			default:
				continue;
			}
			break;
		}

		return acted;
	}

	private boolean dragged;
	
	/** Pass a widget a touch event. Can be touch-down or touch-up event. */
	public boolean dispatchTouch(boolean release, float x, float y, boolean[] hit) 
	{
		boolean acted = false;
		boolean redraw = false;

		if ( release ) {

			// It's a touch-up; release everything that was 'pressed'
			for ( int i = 0 ; i < children.size() ; i++ ) {
				
				// Skip widget; nothing to see here
				if ( children.get(i).isHidden() || children.get(i).isDisabled() || hit[i] )
					continue;

				// Make sure the child can control flags
				if ( children.get(i).isEnabled() ) {

					// Prevent event if dragging occurred
					if (dragged) {
						dragged = false;
						children.get(i).setEnabled( false );

					} else {

						hit[i] = children.get(i).handleTouch(x, y, Widget.ACTION_RELEASE);
						acted = acted || hit[i];
					}					
				}

				// Kick up a redraw flag
				if (children.get(i).needsRedrawFlag())
					redraw = true;
			}

		} else {

			// It's a touch press; act on widgets first in order of priority
			boolean prioritySet = false;

			for ( int i = 0 ; i < children.size() ; i += 1 ) {

				// Skip widget; nothing to see here
				if ( hit[i] )
					continue;

				// Grab widget hit status (prevent double-hits)
				hit[i] = children.get(i).handleTouch(x, y, Widget.ACTION_PRESS) &&
						!children.get(i).isDisabled();

					acted = acted || hit[i];

				// Kick up a redraw flag
				if (children.get(i).needsRedrawFlag())
					redraw = true;

				// Only allow one button to store pressed state
				if (children.get(i).isEnabled()) {
					if (!prioritySet)
						prioritySet = true;
					else
						children.get(i).setEnabled( false );						
				}
			}
		}

		// Kick up the flag and minimize rendering until necessary
		if ( redraw )
			if (getScene() != null)
				getScene().requestRedraw();

		return acted;
	}
	
	/** Draw all widgets */
	public void drawChildren(DrawCanvas canvas) {

		for ( int i = 0 ; i < children.size() ; i += 1 ) {

			// Fetch widget and offset canvas
			Widget child = children.get(i);

			if (child.isHidden())
				continue;

			canvas.getCanvas().save();
			canvas.getCanvas().translate(child.getPosX(), child.getPosY());
			
			// Clip and render std widget item
			canvas.getCanvas().clipRect( 0, 0, child.getWidth(), child.getHeight());
			child.render(canvas);

			canvas.getCanvas().restore();
		}
	}
	
	/** Add a child and request a redraw */
	public void addChild(Widget child) {
		children.add(child);
		// Children take the group's current scene; a group not yet in a scene gives them null.
		child.setScene(getScene());
		
		if (getScene() != null)
			getScene().requestRedraw();
	}
	
	/** Remove all children and reset scrolling */
	public void clearChildren() {
		// Empties the list; the scroll offset and content size go back to zero with it.
		children.removeAll(children);
		scrollX = 0;
		scrollY = 0;		
		contentWidth = 0;
		contentHeight = 0;
		
		if (getScene() != null)
			getScene().requestRedraw();
	}
}
