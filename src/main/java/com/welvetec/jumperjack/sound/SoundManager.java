package com.welvetec.jumperjack.sound;

import com.calteto.util.SoundPlayer;
import com.welvetec.jumperjack.game.ResourcePaths;

/**
 * Plays sounds by index into ResourcePaths.soundFiles; all state is static, so play, stop and
 * resume only work after one instance has been constructed.
 */
public class SoundManager
{
	private static int[] soundIds;
	private static int[] streamIds;
	private static SoundPlayer soundPool;

	public SoundManager()
	{
		soundIds = new int[ResourcePaths.soundFiles.length];
		streamIds = new int[ResourcePaths.soundFiles.length];
		soundPool = new SoundPlayer();
		
		for (int i=0; i<soundIds.length; i++)
		{
			soundIds[i] = soundPool.loadSound(ResourcePaths.soundFiles[i]);
		}
	}
	
	public static void play(int index)
	{
		streamIds[index] = soundPool.playSound(false, soundIds[index]);
	}
	
	public static void stop(int index)
	{
		soundPool.pauseSound(streamIds[index]);
	}
	
	public static void resume(int index)
	{
		// A stream id above zero means the sound has been played before, so it is resumed instead
		// of started again.
		if (streamIds[index]>0)
			soundPool.resumeSound(streamIds[index]);
		else
			play(index);
	}
	
	public static void playClick()
	{
		streamIds[0] = soundPool.playSound(false, soundIds[0]);
	}
	
	
}
