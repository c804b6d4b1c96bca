/*
 * Static switchboard that maps the slot constants to ProfiledCode timers. USE_PROFILER is a
 * compile-time false, so the bodies of start, stop and reset never run as written. When profiling
 * is on, smProfiled must be filled with TOTAL_PROFILED timers before any of those methods are
 * called, because it is never assigned here.
 */
package com.talriro.minigolfcommon.game;

public class Profiler
{
	//////////////////////////////////////////
	// STATIC VARS
	//////////////////////////////////////////

	public static ProfiledCode[] smProfiled;	
	public static int smDisplayTimer = 0;

	//////////////////////////////////////////
	// CONSTS
	//////////////////////////////////////////

	public final static boolean USE_PROFILER = false;
	public final static double TIMER_PRECISION = 1;

	public final static int FULL_GAME = 0;
	public final static int CYCLE = 1;
	public final static int DO_DRAW = 2;
	public final static int ANIM = 3;
	public final static int PLAYFIELD = 4;
	public final static int HUD = 5;
	public final static int OVERLAY = 6;
	public final static int PARTICLE = 7;
	public final static int MINIGAME = 8;
	/**
	 * Count of slots 0–8 above. It is also the length expected for smProfiled and NAMES.
	 */
	public final static int TOTAL_PROFILED = 9;

	/**
	 * One short label per slot, in the same order as the constants.
	 */
	public static final String NAMES[] = { "F", "C", "D", "A", "P", "H", "O", "P", "M" };

	//////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////

	public static void compare( int battleWon, int battleLost, GraphicsGL g, int offY ) {
	}

	public static void start( int toProfile ) { if(USE_PROFILER) {
		Profiler.smProfiled[ toProfile ].startTime();
	} }

	public static void stop( int toProfile ) { if(USE_PROFILER) {
		Profiler.smProfiled[ toProfile ].stopTime();
	} }

	public static void report( GraphicsGL g ) {
	}

	public static void reset() { if(USE_PROFILER) {
		for( int i = 0; i < Profiler.TOTAL_PROFILED; i++ )
		{
			Profiler.smProfiled[ i ].reset();
		}
	} }

	public static void stopAll() {
	}

	public static void keyEvent( int keyCode ) {
	}

	//////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////

	public static final long getTime(){ 
		// Wall-clock milliseconds, so timings can jump if the system clock changes.
		return System.currentTimeMillis();
	}
}
