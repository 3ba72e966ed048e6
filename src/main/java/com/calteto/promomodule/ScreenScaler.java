package com.calteto.promomodule;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

/**
 * A utility class allowing you to store the scaling properties for the current device so
 * it can be used by other classes and reused.
 * 
 */
public class ScreenScaler {

	// information for how to scale the design size to the screen
	public static ScaleInfo scale;
	
	public static int scaledWidth = 0;
	public static int scaledHeight = 0;
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static int designWidth = 0;
	public static int designHeight = 0;
	
	public static float density = 0f;
	public static float scaledDensity = 0f;
	
	public static int spare = 0;
	
	/**
	 * Reads the display size in pixels and sets up scaling for the given design size.
	 */
	public static void setupScreen(Activity activity, 
								   float designWidth,
								   float designHeight,
								   boolean forceScaleToWidthHeight)
	{
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
		setupScreen(activity, 
				    metrics.widthPixels,
				    metrics.heightPixels,
				    designWidth, 
				    designHeight, 
				    forceScaleToWidthHeight);
	}
	public static void setupScreen(Activity activity, 
								    float screenWidth,
								    float screenHeight,
								    float designWidth,
								    float designHeight,
								    boolean forceScaleToWidthHeight)
	{
		// 
		// if the game is in landscape mode, actual width <==> height
		//
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
			activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
			activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
			activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
			// For landscape the longer side becomes the width, whatever way the device reports it.
			ScreenScaler.screenWidth = (int)Math.max(screenWidth, screenHeight);
			ScreenScaler.screenHeight = (int)Math.min(screenWidth, screenHeight);								
		}else{
			// Any other requested orientation is treated as portrait, with the shorter side as the
			// width.
			ScreenScaler.screenWidth = (int)Math.min (screenWidth, screenHeight);
			ScreenScaler.screenHeight = (int)Math.max(screenWidth, screenHeight);	
		}
		
		ScreenScaler.scale = new ScaleInfo(ScreenScaler.screenWidth, ScreenScaler.screenHeight,
																			designWidth,designHeight,
																			 forceScaleToWidthHeight);

		//
		// get the actual width & height of the current screen size w.r.t the game
		//
		ScreenScaler.scaledWidth  = (int) (ScreenScaler.scale.scaleX * designWidth);
		ScreenScaler.scaledHeight = (int) (ScreenScaler.scale.scaleY * designHeight);
		
		ScreenScaler.designWidth = (int)designWidth;
		ScreenScaler.designHeight = (int)designHeight;
		
		// density and scaledDensity come from the activity's resources, not from the metrics used
		// above.
		ScreenScaler.density = activity.getResources().getDisplayMetrics().density;
		ScreenScaler.scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
	}
	
	/**
	 * Scale information container object
	 */
	public static class ScaleInfo{
		public float scaleX = 1f;
		public float scaleY = 1f;
		public int offsetX, offsetY;

		/**
		 * Design sizes must be non-zero or the scales become infinite.
		 */
		public ScaleInfo(float screenWidth, float screenHeight,
					     float designWidth, float designHeight,
					     boolean forceScaleToWidthHeight){
		


			// Stretches each axis on its own, and both offsets stay 0.
			if (forceScaleToWidthHeight){
				scaleX = screenWidth / designWidth;
				scaleY = screenHeight / designHeight;
			}else{
			
				//
				// Fit to the screen width if the scaled height still fits,
				// otherwise fit to the screen height
				//
				if (screenWidth/designWidth * designHeight <= screenHeight){
					scaleX = screenWidth / designWidth;
					scaleY = scaleX;
				}else{
					scaleX = screenHeight / designHeight;
					scaleY = scaleX;		
				}		
								

				// Calculate offset
				offsetX   = (int) Math.abs((screenWidth  - (designWidth * scaleX))/2);
				offsetY   = (int) Math.abs((screenHeight - (designHeight * scaleY))/2);	
			}
		}
	}
}
