/*
 * Accumulates total elapsed milliseconds and call counts between paired startTime and stopTime
 * calls. Most methods only act when Profiler.USE_PROFILER is true.
 */
package com.talriro.minigolfcommon.game;

public class ProfiledCode {

	//////////////////////////////////////////
	// VARS
	//////////////////////////////////////////
	private boolean mActive;

	private  long mStartTime;	
	public long mTotalTime;
	public String mName;
	private int mTotalCalls;

	//////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////
	public ProfiledCode( String name ) { if(Profiler.USE_PROFILER) {
		mName = name;
		mTotalCalls = 0;
		mTotalTime = 0;
		// TIMER_PRECISION is the constant 1, so this is true whenever the profiler is enabled.
		mActive =  Profiler.TIMER_PRECISION >= 1.0f;
	} }

	/**
	 * Not gated by USE_PROFILER, so it always reads the clock.
	 */
	public void reset() {
		mTotalCalls = 0;
		mTotalTime = 0;
		mStartTime = Profiler.getTime();
	}

	public void startTime() { if(Profiler.USE_PROFILER) {
		mStartTime = Profiler.getTime();
	} }
	public void stopTime() { if(Profiler.USE_PROFILER) {
		mTotalCalls++;
		mTotalTime += (Profiler.getTime() - mStartTime);
	} }

	public void report( GraphicsGL g, int i ) {
	}
}
