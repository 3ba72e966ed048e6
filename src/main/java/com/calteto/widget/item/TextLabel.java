/*
 * Wraps a string in a StaticLayout sized to a given width or to its measured width, using a
 * private copy of the caller's paint. configurePaint must run before setText, which lays out with
 * that copy, and render draws the layout.
 */
package com.calteto.widget.item;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.calteto.engine.core.DrawCanvas;

public class TextLabel extends Widget {

	private StaticLayout layout;
	
	/** Text args */
	private TextPaint paint;
	private String text;
	private float textWidth;
	
	/**
	 * Labels are disabled, so Scene's touch dispatch skips them.
	 */
	public TextLabel(String text, int width, Paint paint) {
		
		// Store paint
		configurePaint( paint );
		
		// Determine how much space it'll use
		setText(text, width);
		
		// Labels take no touch input
		setDisabled( true );
	}
	
	@Override
	public void onActivate() {}

	@Override
	public int getWidth() {
		return layout.getWidth();
	}

	@Override
	public int getHeight() {
		// Adds 5% below the text, so a layout 40 pixels tall reports 42.
		return (int)(layout.getHeight() * 1.05f);
	}

	@Override
	public void render(DrawCanvas c) {
		
		// A right-aligned paint draws leftward from x, so the origin shifts by the full width.
		c.getCanvas().save();
		
		// Offset for the paint's text alignment
		if (layout.getPaint().getTextAlign() == Paint.Align.CENTER)
			c.getCanvas().translate( getWidth() / 2, 0 );
		else if (layout.getPaint().getTextAlign() == Paint.Align.RIGHT)
			c.getCanvas().translate( getWidth(), 0 );

		layout.draw(c.getCanvas());
		c.getCanvas().restore();
	}

	public void setText(String text, float width) {
		this.text = text;
		
		// Measure the text when no width is given
		if ( width <= 0 )
			width = StaticLayout.getDesiredWidth( text, paint );
		
		// A width of zero or less falls back to the text's single-line desired width.
		this.textWidth = width;
		layout = new StaticLayout( text, paint, (int) textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false );
	}
	
	public void configurePaint(Paint paint) {
		this.paint = new TextPaint();
		this.paint.set( paint );
		this.paint.setSubpixelText( true );
		this.paint.setAntiAlias( true );
		this.paint.setLinearText( true );
		this.paint.setSubpixelText( true );
		
		// Centring then comes from the layout's ALIGN_CENTER rather than the paint.
		if (this.paint.getTextAlign() == Paint.Align.CENTER)
			this.paint.setTextAlign( Paint.Align.LEFT );
	}
}
