package com.calteto.util;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.calteto.engine.core.DrawCanvas;

/** 
 * Carries functionality for rendering numbers in the game engine
 */
public class NumberRenderer {

	/**
	 * Negative values become 0; a negative max means there is no upper clamp.
	 */
	private static int clampMax(int value, int max){
		if (value < 0) value = 0;
		if (max > -1) value = Math.min(value, max);
		
		return value;
	}
	
	public static void drawNumbers(DrawCanvas canvas, int x, int y,
								   Bitmap[] digits, 
								   int value, int columns, 
								   byte alignment, int max)
	{
		  drawNumbers(canvas, x, y, digits, value, columns, alignment, max, 1.0);		
	}
	
	public static void drawNumbers(DrawCanvas canvas, int x, int y,
								     Bitmap[] digits, 
								     int value, int columns, 
								     byte alignment, int max,
								     double scale)
	{
		 
		// Example: value 1234 with max 999 is drawn as 999.
		int[] digitValues = digitsOf(clampMax(value, max), columns);
		
		// alignment 2 ends the digits at x; otherwise shift left by
		// alignment times half the width of all digits
		x = (alignment != 2) ?
				 (int)(x + ((0 - (digitValues.length * alignment)/2f) * digits[0].getWidth())*scale)
				 : (int) (x - (digitValues.length * digits[0].getWidth()) * scale);
		for (int i = 0; i < digitValues.length; ++i) {
			
			// draw the digit
			canvas.drawBitmap(x, y - (digits[digitValues[i]].getHeight()/2), 
									 digits[digitValues[i]].getWidth(), digits[digitValues[i]].getHeight(),
									 digits[digitValues[i]], 0,
									 0);
			
			// move drawing offset to the right
			x += digits[digitValues[i]].getWidth();
		}
	}
	
	/**
	 * Pads with leading zeros up to columns. Example: 42 with columns 4 gives [0,0,4,2].
	 */
	private static int[] digitsOf(int value, int columns){
		
		int[] digits = new int[Math.max((Integer.toString(value)).length(), columns)];
		int remainder = value;
		for (int i=0; i < digits.length;++i){
			int base = (int) Math.pow(10, (digits.length - 1 - i));
			digits[i] = remainder / base;
			// Uses the original value, which is correct because each base divides the previous
			// one.
			remainder = value % base;
		}
		
		return digits;
	}
	
	/**
	 * Truncate a string longer than max characters, ending it with ".." (just ".." when max is
	 * below two)
	 */
	public static String truncate(String body, int max) {
		// Throws NullPointerException on a null body.
		String src = new String(body);
		if (src.length() > max)
			src = src.substring(0, Math.max(max-2, 0))+"..";
		
		return src;
	} 
	
	/**
	 * Truncate a string to totalWidth pixel length
	 */
	public static String truncateToWidth(String body, int totalWidth, Paint paint) {
			
		// breakText counts the characters that fit in totalWidth measured from the start.
		int numberOfChars = paint.breakText(body, true, totalWidth, null);
		return truncate(body, numberOfChars);
	} 
}
