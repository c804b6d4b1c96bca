/*
 * Draws a full-screen black overlay whose opacity is driven by one shared static fade. A call to
 * start picks the direction, resets alpha to 0 or 1 and derives a per-millisecond step. Each
 * logicUpdate call then moves alpha by delta times that step, clamps it to 0..MAX_FADE_ALPHA and
 * reports when the target is hit. doDraw paints the overlay at the current alpha.
 */
package com.talriro.minigolfcommon.game;

/**
 * Fade effect
 * 
 */
public class FadeEffect
{
	//************************************************************************************************************
	// PRIVATE MEMBERS
	//************************************************************************************************************
	/** fade alpha change */
	private static float smAlphaIncrease;
	/** fade alpha */
	private static float smAlpha;
	/** fade type */
	private static int smFadeType;
	/** screen dimensions */
	private static int SCREEN_WIDTH;
	/** screen dimensions */
	private static int SCREEN_HEIGHT;

	//************************************************************************************************************
	// CONSTANTS
	//************************************************************************************************************
	/** default fade time */
	public static final int DEFAULT_FADE_TIME = 500;
	//fade status
	public static int STATE_NONE = 0;
	public static int STATE_FADE_IN_FINISHED = 1;
	public static int STATE_FADE_OUT_FINISHED = 2;
	//fade type
	public static int FADE_IN = 0;
	public static int FADE_OUT = 1;
	/** max fade allowed (alpha) */
	public static float MAX_FADE_ALPHA = 1.0f;
	/** fade color */
	public static int FADE_COLOR = 0;

	//************************************************************************************************************
	// PUBLIC MEMBERS
	//************************************************************************************************************
	public static void doDraw(GraphicsGL gl)
	{
		
		// Nothing is painted while the overlay is fully transparent.
		if (smAlpha < 0 || smAlpha==0)
			return;
		
		gl.fillRect(0,0, GLRenderer._width, GLRenderer._height,0,0,0,smAlpha);
	}

	//************************************************************************************************************
	// GETTERS/SETTERS
	//************************************************************************************************************
	public static int getFadeType()
	{
		return (smFadeType);
	}

	//************************************************************************************************************
	// PUBLIC MEMBERS
	//************************************************************************************************************
	public static void init()
	{
		SCREEN_WIDTH = Toolkit.getScreenWidth();
		SCREEN_HEIGHT = Toolkit.getScreenHeight();
	}

	public static boolean isFadingIn()
	{
		// A fade in runs toward full opacity, so it counts as active until alpha reaches
		// MAX_FADE_ALPHA.
		return (smFadeType == FADE_IN && smAlpha < MAX_FADE_ALPHA);
	}

	public static int logicUpdate(int delta)
	{
		smAlpha += (delta * smAlphaIncrease);
		// Clamping makes the exact equality tests below reliable, even when a large delta
		// overshoots the limit.
		smAlpha = Math.max(smAlpha, 0.0f);
		smAlpha = Math.min(smAlpha, MAX_FADE_ALPHA);
		
		// The finished state is returned on every later update too, not only once, until start is
		// called again.
		if (smFadeType == FADE_IN && smAlpha == MAX_FADE_ALPHA)
			return (STATE_FADE_IN_FINISHED);
		else if (smFadeType == FADE_OUT && smAlpha == 0.0f)
			return (STATE_FADE_OUT_FINISHED);

		return (STATE_NONE);
	}

	public static void start(int fadeType)
	{
		start(fadeType, DEFAULT_FADE_TIME);
	}

	public static void start(int fadeType, int fadeTime)
	{
		smFadeType = fadeType;
		if (smFadeType == FADE_IN)
		{
			smAlpha = 0.0f;
			// With the default 500, the step is 1/500 = 0.002, so a delta of 16 adds 0.032 and
			// about 32 such updates reach full opacity.
			smAlphaIncrease = MAX_FADE_ALPHA/(float)fadeTime;
		}
		else
		{
			smAlpha = 1.0f;
			smAlphaIncrease = -(MAX_FADE_ALPHA/(float)fadeTime);
		}
	}
}
