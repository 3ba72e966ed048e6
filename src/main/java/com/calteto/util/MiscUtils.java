package com.calteto.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.calteto.engine.core.GameActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MiscUtils {

	/**
	 * Seeded with the clock, so the sequence differs on each run.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Show a dialog displaying the specified message and options
	 * 
	 * @param msg :: The text to display in the dialog
	 * @param buttons :: A list of buttons which this dialog can display.
	 * They should be declared in the order [Negative, Neutral, Positive]
	 */
	public static void showDialog(String msg, DialogButton[] buttons){
			    	
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.getInstance());
	    builder.setMessage(msg);
	    // One button is shown as neutral; two as negative and positive; three or more use the
	    // first three, and an empty array throws.
	    if (buttons.length == 1){
	    	builder.setNeutralButton(buttons[0].text,
	    					buttons[0].clickListener);
	    }else{
	    	if (buttons.length == 2){
	    		builder.setNegativeButton(buttons[0].text,
		    		    	buttons[0].clickListener);
	    		builder.setPositiveButton(buttons[1].text,
		    		    	buttons[1].clickListener);
	    	}else{
	    		builder.setNegativeButton(buttons[0].text,
		    		    	buttons[0].clickListener);
	    		builder.setNeutralButton(buttons[1].text,
		    		    	buttons[1].clickListener);
	    		builder.setPositiveButton(buttons[2].text,
		    		    	buttons[2].clickListener);
	    	}
	    }
	    builder.setCancelable(true);
	    builder.show();
	}
	
	/**
	 * Generate a random number from 0 (inclusive) to max (exclusive)
	 */
	public static double nextRandom(double max){
		// Example: max 10 returns a value in [0, 10).
		return random.nextDouble()*max;
	}	
	
	/**
	 * Generate a random number from -v (inclusive) to v (exclusive)
	 */
	public static double nextRandomSymmetric(double v){
		// Example: v 2 returns a value in [-2, 2).
		return (random.nextDouble() * (2*v))-v;
	}

	/**
	 * Send the user to the given URL.
	 * @param url :: The url to send the user to.
	 */
	public static void openUrl(String url){
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		GameActivity.getInstance().startActivity(launchBrowser);
	}
	
	/*
    * An interface to return the advertising id of the device
    */
    public interface IdCallback{
    	void onResult(String advId);
    }
    
    public static void fetchAdvertisingId(final IdCallback callback){
    	// The id is fetched once and cached in preferences; later calls answer at once on the
    	// caller's thread.
    	if (PrefStore.getString("dIdQ").equals("")){
    		// The advertising id lookup blocks, so it runs on a new thread.
    		new Thread() {
    			@Override
    			public void run() {
					// A hashed timestamp is the fallback used when tracking is limited or the
					// lookup fails.
					String advId = buildTimestamp();
					try {        	           
		                 AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.getInstance());
		                 if (!adInfo.isLimitAdTrackingEnabled()) {
		                   advId = adInfo.getId();
		                 }
		            } catch (IOException | GooglePlayServicesNotAvailableException e) {
		            } catch (IllegalStateException e) 
		            	{ e.printStackTrace(); }
		              	   	 catch (GooglePlayServicesRepairableException e) 
		              	   		{ e.printStackTrace(); }
		            PrefStore.setString("dIdQ", advId);
		            // Called on the background thread, not the UI thread.
		            callback.onResult(advId);
    			}
    		}.start();
    	}else
    		callback.onResult(PrefStore.getString("dIdQ"));
    }
    
    private static String buildTimestamp(){
    	// Hashes the clock time, device model and a Gaussian draw; the result is "timestamp:" plus
    	// 40 uppercase hex characters.
    	return "timestamp:"+Sha1Hasher.sha1(System.currentTimeMillis()+android.os.Build.MODEL+
    					(new Random(System.currentTimeMillis())).nextGaussian());
    }
    
    /**
     * SHA1 Hashing utility
     */
    static class Sha1Hasher{
    	/**
    	     * Constant list of hex digits.
    	     */
    	static protected final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    	/**
    	     * Return the SHA1 hash of the string. Return null if anything goes wrong.
    	     */
    	static String sha1(String message) {
    	    String result = null;
    	    try {
    	        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
    	        final byte[] bytes = message.getBytes("UTF-8");
    	        digest.update(bytes, 0, bytes.length);
    	        result = toHex(digest.digest());
    	    } catch (NoSuchAlgorithmException e) {
    	        e.printStackTrace();
    	    } catch (UnsupportedEncodingException e) {
    	        e.printStackTrace();
    	    }
    	    
    	    // Null when SHA-1 or UTF-8 is unavailable.
    	    return result;
    	}

    	/**
    	     * Convert the byte array to an uppercase hex string.
    	     * 
    	     * @param buffer the bytes to convert.
    	     * @return the hex string.
    	     */
    	protected static String toHex(final byte[] buffer) {
    	    final char[] chars = new char[buffer.length * 2];
    	    for (int byteCount = 0, charCount = 0; byteCount < buffer.length; ++byteCount) {
    	        // Masks the byte to 0..255 so a negative byte does not sign-extend when shifted.
    	        final int value = buffer[byteCount] & 0xFF;
    	        chars[charCount++] = HEX_CHARS[value >>> 4];
    	        chars[charCount++] = HEX_CHARS[value & 0x0F];
    	    }
    	    return new String(chars);
    	}
    }    
}
