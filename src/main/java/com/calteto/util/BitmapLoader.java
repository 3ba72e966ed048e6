package com.calteto.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.calteto.engine.core.GameActivity;
import com.calteto.engine.core.ImageScale;

import java.io.InputStream;

/**
 * Utility class which decodes assets, single or in arrays, into scaled bitmaps
 */
public class BitmapLoader {

	// -----------------------------------------------------------------------------------
	/**
	 * Generate a bitmap from the asset with the given name
	 * @param assetName :: The name of the asset to use as a bitmap
	 * @param scale ::  How much to scale the final bitmap
	 * @param config :: The bitmap configuration
	 * @return the scaled bitmap, or null if the name is empty or decoding fails
	 */
	public static Bitmap decodeAsset(String assetName, ImageScale scale, Config config) {
		
		// Compares by reference, so only the same empty instance returns early; another empty
		// string reaches the asset open and returns null through the catch.
		if (assetName == "")
			return null;
		
    	Bitmap image = null;    
    	
    	try {
	    	BitmapFactory.Options options = new BitmapFactory.Options();		
	    	// Lets the decoded pixels be released under memory pressure on platforms that honour
	    	// this flag.
	    	options.inPurgeable = true;
	    	// inMutable exists only from Honeycomb onwards, so older platforms skip it.
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    		options.inMutable = true;
	
	    	options.inPreferredConfig = config;	    	
	    	options.inDither = false;
	    	InputStream is = GameActivity.getInstance().getAssets().open(assetName);		
	    	// Any failure, including a null result from decodeStream, lands in the catch and the
	    	// method returns null.
	    	Bitmap source;
	    	try {
	    		source = BitmapFactory.decodeStream(is, null, options);
	    	} finally {
	    		is.close();
	    	}
	    	
	    	Matrix m = new Matrix();
	        m.preScale(scale.scaleX, scale.scaleY);
		    // Filtering is on so scaled images are smoothed instead of nearest-neighbour.
		    image = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m,
		    							true);
		    // The unscaled source is freed right away; only the scaled copy is kept. An immutable
		    // source at scale one comes back as itself, and is then kept.
		    if (image != source)
		    	source.recycle();
		}catch (Exception e) { System.out.println(e.getMessage()); };	

    	return image;
	}
	
	// -----------------------------------------------------------------------------------	
	public static Bitmap decodeAsset(String assetName, ImageScale scale) {
		 return decodeAsset(assetName, scale, Bitmap.Config.ARGB_8888);
	}

	// -----------------------------------------------------------------------------------	
	public static Bitmap[] decodeAssets(String[] assetNames, ImageScale scale, Config config) {
		
    	// Slots for skipped or failed names stay null, so the array length always matches
    	// assetNames.
    	Bitmap[] images = new Bitmap[assetNames.length];
		   		
		for (int i = 0; i < images.length; ++i){
			try{
				// Reference comparison again, so only the same empty instance is skipped.
				if (assetNames[i] == "") continue;
	    		images[i] = decodeAsset(assetNames[i], scale, config);
			}catch (Exception e) { System.out.println(e.getMessage()); }
		}	
    	
    	return images;
	}
	
	// -----------------------------------------------------------------------------------
	public static Bitmap[] decodeAssets(String[] assetNames, ImageScale scale) {
		return decodeAssets(assetNames, scale, Bitmap.Config.ARGB_8888);
	}
}
