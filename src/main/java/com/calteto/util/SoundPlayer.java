package com.calteto.util;

import android.media.AudioManager;
import android.media.SoundPool;

import com.calteto.engine.core.GameActivity;

import java.io.IOException;

/**
 * A simple wrapper around a SoundPool playing sounds loaded from the assets
 */
public class SoundPlayer {
	
	private SoundPool soundPool = null;

	/**
	 * At most three sounds play at once; further plays are handled by SoundPool's own priority
	 * rules.
	 */
	public SoundPlayer() { this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0); }
	
	public int loadSound(String asset) {
        // -1 is returned when the asset cannot be opened.
        int soundId = -1;
        try {
	    	soundId = this.soundPool.load(GameActivity.getInstance().getAssets().openFd(asset),1);
		}catch (IOException ioe){ ioe.printStackTrace(); }
        
		return soundId;		
	}
	
	public int playSound(boolean loop, int soundId){
		int streamId = 0;
		
		 // Returns stream id 0 when sound is muted by preference or the activity is not started.
		 if (!PrefStore.isSound() || !GameActivity.getInstance().isSurfaceReady()) {
	        	return 0;
	        }
		 
		try{
			
       	 streamId = soundPool.play(soundId, 1.0f, 1.0f, 
       			  					1, (loop)? -1 : 0, 1);
		}catch (Exception e) { e.printStackTrace(); }

		return streamId;
	}
	
	public void pauseSound(int streamId){
		if (soundPool != null)
			soundPool.pause(streamId);
	}
	
	public void resumeSound(int streamId){
		if (soundPool != null)
			soundPool.resume(streamId);
	}
}
