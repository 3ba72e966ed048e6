/*
 * Wraps one private SharedPreferences file with typed getters and setters, each saving through
 * commit before it returns. The static methods use the prefs field, which only the constructor
 * assigns, so an instance must be created first. An unknown int reads as -1 and an unknown string
 * as an empty string.
 */
package com.calteto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calteto.engine.core.GameActivity;

public class PrefStore {
	
	private static SharedPreferences prefs = null;
	
	protected static boolean initialized = false;
	
	public PrefStore(){
		
		prefs = GameActivity.getInstance().getSharedPreferences(
    			  "_storage_", 
    			  Context.MODE_PRIVATE);
		
		// An unset "init" reads as -1, which marks a first run, so the defaults are written only
		// then.
		if (getInt("init") < 0){
			initDefaults();
			initialized = true;
		}		
	}
	
	public static void initDefaults(){		
		setInt("init", 1);
		setRated(false);
		setSound(true);
		// The item count and the games counted towards the rate prompt start at zero.
		setInt("slgjjhjsd", 0);
		setInt("rate_count", 0);
	}
	
	public static void setInt(String key, int val){
		prefs.edit().putInt(key, val).commit();				
	}
	
	public static int getInt(String key){
		return prefs.getInt(key, -1);
	}
	
	public static void setString(String key, String val){
		prefs.edit().putString(key, val).commit();				
	}
	
	public static String getString(String key){
		return prefs.getString(key, "");
	}
	
	//
	// Sound
	//
	public static void setSound (boolean val){
		prefs.edit().putBoolean("sound", val).commit();	
	}
	public static boolean isSound(){
		return prefs.getBoolean("sound", true);		
	}
	
	//
	// Rated
	//
	public static void setRated (boolean val){
		prefs.edit().putBoolean("isRate", val).commit();	
	}
	/**
	 * This defaults to true when the key was never set; initDefaults stores false on a first run.
	 */
	public static boolean isRated(){
		return prefs.getBoolean("isRate", true);		
	}
}
