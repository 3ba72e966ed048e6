package com.calteto.widget.item;

/** Class to track game timers */
public class StopWatch {
	
	private long elapsedTime = 0;
	private long segmentElapsed;
	private long segmentStart;
	private long origin;
	
	/** Start timing from now */
	public StopWatch() {
		origin = System.currentTimeMillis();
	}
	
	/** Mark the start of a paused segment */
	public void beginPause() {
		// A segment opens only once; repeated beginPause() calls keep the first start time.
		if (segmentStart == 0)
			segmentStart = System.currentTimeMillis();		
	}
	
	/** Update the elapsed time, excluding the current paused segment */
	public void tick() {
		if ( segmentStart != 0 )
			segmentElapsed = System.currentTimeMillis() - segmentStart;
		
		// Elapsed time leaves out both closed segments, through origin, and the open one.
		elapsedTime = System.currentTimeMillis() - origin - segmentElapsed;
	}
	
	/** Close the paused segment so it stays excluded from elapsed time */
	public void endPause() {
		if (segmentStart != 0) {
			// Moving origin forward keeps a closed segment excluded once segmentElapsed is zeroed.
			origin += System.currentTimeMillis() - segmentStart;
			segmentElapsed = 0;
			segmentStart = 0;
		}
	}
	
	/** Elapsed time without paused segments */
	public long getElapsedTime() { return elapsedTime; }
}
