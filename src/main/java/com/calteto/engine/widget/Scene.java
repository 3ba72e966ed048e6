package com.calteto.engine.widget;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.calteto.engine.core.BaseScene;
import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.core.GameActivity;
import com.calteto.engine.core.InputEvent;
import com.calteto.widget.item.Widget;

import java.util.ArrayList;

public abstract class Scene extends BaseScene {

	/** List of widgets held by scene */
	protected ArrayList<Widget> widgets = new ArrayList<Widget>();

	/** Bkg bitmap (optional) */
	protected Bitmap background;

	/** Scene is animating; it is drawn even while inactive */
	protected boolean animating;

	/** While locked, redraw requests are ignored */
	protected boolean locked;

	/** If true, the scene is not drawn unless it is animating */
	protected boolean inactive = true;

	/** Draw the background bitmap only if it exists */
	public void drawBackground(DrawCanvas c)
	{
		if (background != null)
			c.drawBitmap((screenWidth - background
					.getWidth()) / 2, (screenHeight - background.getHeight()) / 2, background
					.getWidth(), background.getHeight(), background, 0, 0);
	}

	/** Draw all widgets */
	public void drawWidgets(DrawCanvas canvas) {

		for ( int i = 0 ; i < widgets.size() ; i += 1 ) {

			// Fetch widget and offset canvas
			Widget widget = widgets.get(i);

			if (widget.isHidden())
				continue;

			// Each widget draws in its own origin and clip; the save/restore pair keeps one
			// widget's translate and clip from reaching the next.
			canvas.getCanvas().save();
			canvas.getCanvas().translate(widget.getPosX(), widget.getPosY());

			// Clip and render std widget item
			canvas.getCanvas().clipRect( 0, 0, widget.getWidth(), widget.getHeight());
			widget.render(canvas);

			// Restore to original origin
			canvas.getCanvas().restore();

		}
	}

	@Override
	public final void render(DrawCanvas canvas)
	{
		// The inactive flag blocks drawing; animating overrides it, so an animating scene keeps
		// drawing through a deactivate().
		if (!inactive || isAnimating()) {
			drawBackground(canvas);
			drawWidgets(canvas);
			drawForeground(canvas);
		}
	}

	/** Draw over the widgets; empty unless a scene overrides it */
	public void drawForeground(DrawCanvas canvas) {}

	/** Add a widget to the scene (arranged by scene) */
	public void addWidget(Widget widget) {
		widgets.add(widget);
		widget.setScene(this);
		
		// A scene still inactive is not drawn anyway, so the redraw is only requested once it is
		// active.
		if (!isInactive())
			requestRedraw();
	}

	/** Process an input event. Only specific widgets should act upon taps. */
	public boolean onTouch(InputEvent event) {

		int action = event.getEvent().getActionMasked();
		int pc = event.getEvent().getPointerCount();
		boolean acted = false;

		// Store widget acting state (prevent doubles)
		boolean[] acts = new boolean[ widgets.size() ];

		for ( int i = 0 ; i < pc ; i++ ) {

			float x = event.getPointerX(i);
			float y = event.getPointerY(i);

		// The switch sits inside the pointer loop: the first pointer whose action is one of the
		// four handled ones dispatches and the break below ends the loop, so other pointers only
		// matter when the action is unhandled.
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			acted = dispatchTouch(true, x, y, acts);
			break;

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			acted = dispatchTouch(false, x, y, acts);
			break;

		default:continue;
		}
		break;
		}

		return acted;
	}

	/** Pass a widget a touch event. Can be touch-down or touch-up event. */
	public boolean dispatchTouch(boolean release, float x, float y, boolean[] hit) 
	{
		boolean acted = false;
		boolean redraw = false;

		if ( release ) {

			// It's a touch-up; release everything that was 'pressed'
			for ( int i = 0 ; i < widgets.size() ; i++ ) {

				// Skip widget; nothing to see here
				if ( widgets.get(i).isHidden() || widgets.get(i).isDisabled() || hit[i] )
					continue;

				if ( widgets.get(i).isEnabled() ) {
					// The release result goes into the shared hit array, which keeps the same
					// widget from being released twice in one event.
					hit[i] = widgets.get(i).handleTouch(x, y, Widget.ACTION_RELEASE);
					acted = acted || hit[i];
				}
				
				// Kick up a redraw flag
				if (widgets.get(i).needsRedrawFlag())
					redraw = true;
				
			}

		} else {

			// It's a touch press; act on widgets first in order of priority
			boolean prioritySet = false;

			for ( int i = 0 ; i < widgets.size() ; i += 1 ) {

				// Skip widget; nothing to see here
				if ( widgets.get(i).isHidden() || widgets.get(i).isDisabled() || hit[i] )
					continue;

				// Grab widget hit status (prevent double-hits)
				hit[i] = widgets.get(i).handleTouch(x, y, Widget.ACTION_PRESS) &&
						!widgets.get(i).isDisabled();

				acted = acted || hit[i];
				
				// Kick up a redraw flag
				if (widgets.get(i).needsRedrawFlag())
					redraw = true;

				// Only allow one button to store pressed state
				if (widgets.get(i).isEnabled()) {
					// The first widget still enabled after its press keeps priority; every later
					// enabled one is switched off, so only one widget holds a pressed state per
					// touch.
					if (!prioritySet)
						prioritySet = true;
					else
						widgets.get(i).setEnabled( false );
				}

			}
		}
		
		if ( redraw )
			requestRedraw();
		
		return acted;
	}

	/** Request redraw callback from the activity */
	public void requestRedraw() {
		// A locked scene drops the request; it is not queued for later.
		if (isLocked()) 
			return;

		// Redraw request is prevented during lock
		GameActivity.getInstance().redraw();	
	}

	/** Dismiss from UI stack */
	public boolean dismiss() {
		reset();
		return true;
	}

	/** Pair add-widget with position setting */
	public void addWidgetAt(Widget widget, int px, int py) {
		widget.setPosX(px);
		widget.setPosY(py);
		addWidget( widget );
	}

	/** Cancel any active state */
	public void reset() {
		// Marking inactive first stops the scene drawing while its widgets reset and it closes.
		inactive = true;
		
		for ( int i = 0 ; i < widgets.size() ; i += 1 ) {
			if (widgets.get(i) == null)
				continue;
			
			widgets.get(i).reset();
		}
			
		// Closing through the activity happens after every widget reset; dismiss() depends on this
		// and always returns true.
		GameActivity.getInstance().popScreen( this );
	}

	/** Delegate to activity */
	public void openScene(Scene scene) {		
		GameActivity.getInstance().pushScreen( scene );
	}
	
	// UI EVENTS
	
	@Override
	public void onPause() {}
	
	@Override
	public void onResume() {}
	
	@Override
	public void onShow() {}
	
	@Override
	public void onHide() {}
	
	@Override
	public void onTap(float x, float y) {}
	
	@Override
	public void onDrag(float x, float y) {}
	
	/** Stop drawing the scene until it is activated */
	public void deactivate() {
		inactive = true;
	}
	
	/** Allow drawing and request a redraw */
	public void reactivate() {
		inactive = false;
		requestRedraw();
	}
	
	/** Unfreeze scene */
	public void activate() {
		inactive = false;
		requestRedraw();
	}
	
	/** Set the default background scene bitmap */
	public void setBackground(Bitmap background) {
		this.background = background;
	}
	
	/** Return a bitmap image of the current layout state */
	public Bitmap snapshot() {
		// Draws without the inactive check, so a snapshot works even while the scene is not being
		// shown; RGB_565 has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(BaseScene.screenWidth, BaseScene.screenHeight, Bitmap.Config.RGB_565);
		DrawCanvas c = new DrawCanvas(bitmap);
		drawBackground(c);
		drawWidgets(c);
		drawForeground(c);
		return bitmap;
	}
	
	// SIMPLE ACCESSORS
	
	public boolean isLocked() {
		return locked;
	}
	
	public boolean isAnimating() {
		return animating;
	}
	
	/** Inactive scenes are not drawn unless animating */
	public boolean isInactive() {
		return inactive;
	}

}
