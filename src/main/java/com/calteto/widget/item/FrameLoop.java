package com.calteto.widget.item;

import com.calteto.engine.core.GameActivity;

/** Thread loop that runs at an approximate frame rate */
public abstract class FrameLoop extends Thread  {

	/** Number of loops currently running */
	public static int runningCount;

	private volatile boolean running;
	private volatile boolean paused;
	private boolean skipping;
	private long lagTime;
	private StopWatch frameTimer;
	private long frameInterval;

	/** Create a thread loop at a frame rate; the caller starts it once constructed */
	public FrameLoop(int framesPerSecond) {
		setPriority( MAX_PRIORITY );
		setRunning( true );
		// Integer division: a rate of 60 gives 16 ms a frame, not 16.67; a rate of 0 throws
		// ArithmeticException.
		frameInterval = 1000  / framesPerSecond;
		frameTimer = new StopWatch();
	}

	/** Run immediate setup during startup */
	public void onStart() {}

	/** Run until stopped by setRunning(false) or by update() returning false */
	@Override
	public void run() {
		synchronized (FrameLoop.class) {
			runningCount += 1;
		}
		onStart();
		
		while (isRunning()) {
			frameTimer.tick();
			
			if (!isPaused()) {
				
				long sleepTime = 0;
				long updateStart = System.currentTimeMillis();
				// Closes any paused segment opened below so it stays out of the elapsed time.
				frameTimer.endPause();// End any paused segment
				// update() returning false ends the loop, as does setRunning(false) from
				// elsewhere.
				setRunning( update() && isRunning() );
				
				// Keep the run time idle for the remainder of this frame
				long updateTime = System.currentTimeMillis() - updateStart;
				
				try {
					// The update's own run time and the lag compensation come out of the sleep,
					// clamped at zero so a slow frame runs the next one at once.
					sleepTime = frameInterval - updateTime - getDelayCompensation();
					
					if (sleepTime < 0) {
						sleepTime = 0;
					}
					
					sleep( sleepTime );
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} else {	
				// While paused the stopwatch opens a segment once; later calls do nothing until
				// endPause() closes it.
				frameTimer.beginPause();
				
				try {
					sleep( 100 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// render() and the count decrement run on the activity's thread, once, after the loop
		// ends.
		GameActivity.getInstance().post( new Runnable() {
			@Override
			public void run() {
				render();
				synchronized (FrameLoop.class) {
					runningCount -= 1;
				}
			}
		});
	}
	
	/** Time subtracted from each frame's sleep */
	public long getDelayCompensation() {
		return isSkipping() ? 0 : lagTime;
	}
	
	/** Tells engine that render calls are skipping */
	public boolean isSkipping() {
		return skipping;
	}

	/** Work performed each frame; returning false stops the loop */
	abstract public boolean update();

	/** Called through the activity once the loop has stopped */
	abstract public void render();

	/** Pause the loop without ending the thread */
	public boolean isPaused() { return paused; }
	public void setPaused(boolean set) { paused = set; }
	
	/** Stop the loop */
	public boolean isRunning() { return running; }
	public void setRunning(boolean set) { running = set; }
	
	/** Return the frame timer */
	public StopWatch getFrameTimer() {
		return frameTimer;
	}
}
