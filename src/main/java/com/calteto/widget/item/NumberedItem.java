package com.calteto.widget.item;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.calteto.engine.core.DrawCanvas;
import com.calteto.games.auth.RankEntry;
import com.calteto.util.NumberRenderer;

/** One numbered row of a ranking list */
public class NumberedItem extends Widget {

	/** Simple text label */
	private String label;
	private RankEntry data;

	/** Horizontal text scale shared by all items */
	public static float textScale = 1.0f;

	/** Typeface shared by all items */
	private static Typeface defaultTypeface;

	/** Specify an alternate font */
	private Typeface typeface;

	private int width;
	private int height;
	private int normalColor;
	private int selectedColor;
	private int baseColor;

	/** Create an item for one ranking entry */
	public NumberedItem(RankEntry data,
			int width, int height, int normal, int selected, int base) {

		this.width = width;
		this.height = height;
		this.data = data;
		this.normalColor = normal;
		this.selectedColor = selected;
		this.baseColor = base;
		layoutLabel();
	}

	private void layoutLabel() {

		// Set sizing args
		DrawCanvas c = new DrawCanvas();
		c.getPaint().setTextScaleX( textScale );
		
		if ( defaultTypeface != null )
			c.getPaint().setTypeface( defaultTypeface );

		if ( typeface != null )
			c.getPaint().setTypeface( typeface );

		Rect charOffset = new Rect();
		// Text is 90% of row height, e.g. a 40 px row uses 36 px text, with the baseline at 36 px
		// as in render().
		c.getPaint().setTextSize(  getHeight() * 9 / 10 );
		c.getPaint().setSubpixelText( true );
		c.getPaint().setAntiAlias( true );

		// Determine overhang
		String overhang = data.getScore() + "_";
		c.getPaint().getTextBounds( overhang, 0, overhang.length(),
				charOffset );

		// Store text label
		int leftOverhang = Math.abs(charOffset.left);
		// Right edge plus left overhang gives the width the score takes.
		int rightOverhang = Math.abs(charOffset.right) + leftOverhang;

		String prefix = String.valueOf(data.getRank()) + ". "  + data.getName();
		label = NumberRenderer
				.truncateToWidth( prefix, 
						(int) (getWidth() * 0.95 - rightOverhang),
						c.getPaint() );
	}

	@Override
	public void onActivate() {}

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	@Override
	public void render(DrawCanvas c) {

		// Set sizing args
		float oldScaleX = c.getPaint().getTextScaleX();
		c.setColor( baseColor );
		c.getPaint().setTextScaleX( textScale );
		
		// Set custom font if configured
		if ( defaultTypeface != null )
			c.getPaint().setTypeface( defaultTypeface );

		if ( typeface != null )
			c.getPaint().setTypeface( typeface );

		c.drawRect( 0, 0, getWidth(), getHeight() );
		c.getPaint().setTextSize(  getHeight() * 9 / 10 );
		c.setColor( data.isHighlighted() ? selectedColor : normalColor );

		// Draw left and right aligned components
		c.getPaint().setTextAlign( Paint.Align.LEFT );
		// Rank and name start 2% in; the score is right-aligned at 98%.
		c.drawText( label, getWidth() * 2 / 100, getHeight() * 9 / 10 );
		c.getPaint().setTextAlign( Paint.Align.RIGHT );
		c.drawText( String.valueOf(data.getScore()), getWidth() * 98 / 100,
				getHeight() * 9 / 10 );

		// Restore scaling
		c.getPaint().setTextScaleX( oldScaleX );
	}
}
