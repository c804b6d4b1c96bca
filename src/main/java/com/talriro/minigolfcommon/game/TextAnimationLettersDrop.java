package com.talriro.minigolfcommon.game;

public class TextAnimationLettersDrop extends TextAnimationWithLetters
{
	private static final float SCALE_START_TIME = 300;
	private static final float LETTER_SCALE_TIME = 300;
	private static final float FINAL_FADE_OUT_TIME = 200;
	private static final float ALPHA_FADE_IN_TIME = 150;
	private static final float LETTER_DROP_TIME = 400;
	private static final float TOTAL_TIME = 2500;
	private static final int DROP_DISTANCE = 150;
	private static final int TIME_BETWEEN_DROPS = 70;

	TextAnimationLettersDrop( int i_textLength, ImageFont i_font)
	{
		super( i_textLength, i_font);
	}//end constructor
	
	/**
	 * Updates position, alpha and scale of a single letter
	 */
	private void updateLetter( int i_letterIndex, int i_letterTime)
	{
		//check letter state
		if( i_letterTime < 0)
		{
			// A letter whose start time has not come yet stays invisible; its position and scale
			// keep their previous values.
			mLetterAlpha[ i_letterIndex] = 0;
			return;
		}//end if
		
		//calculate new drop position
		float dropY = Math.min( DROP_DISTANCE, MapScreen.cubicEaseOut( i_letterTime, 0, DROP_DISTANCE, LETTER_DROP_TIME));
		// Each letter falls from Y -150 to 0 over 400 ms; Math.min stops it from going past 0 once
		// its time runs longer.
		mLetterY[ i_letterIndex] = -DROP_DISTANCE + dropY;

		//fade in
		float fadeIn = (float)Math.min( 1, Math.max( 0, ((float)i_letterTime) / ALPHA_FADE_IN_TIME));
		mLetterAlpha[ i_letterIndex] = fadeIn;
		
		//scale
		float scale = 1;
		// Scale pulse: 1 to 1.3 between 300 and 600 ms, back to 1 by 900 ms, and 1 outside that
		// window.
		if( i_letterTime > SCALE_START_TIME && i_letterTime <= SCALE_START_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseIn( i_letterTime- SCALE_START_TIME, 1, 0.3f, LETTER_SCALE_TIME);
		}
		else if( i_letterTime > SCALE_START_TIME + LETTER_SCALE_TIME && i_letterTime <= SCALE_START_TIME+ LETTER_SCALE_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseOut( i_letterTime - SCALE_START_TIME - LETTER_SCALE_TIME, 1.3f, -0.3f, LETTER_SCALE_TIME);
		}
		mLetterScale[ i_letterIndex] = scale;		
		
	}//end method
	


	/**
	 * Advances the animation of all letters
	 */
	public void logicUpdate(int i_normalizedDT)
	{
		if( mEnabled == false)
			return;

		mTimer += i_normalizedDT;
		
		for( int character = 0; character < mText.getLength(); ++character)
		{
			//get current letter time
			int letterTime = mTimer - TIME_BETWEEN_DROPS *character;
			
			//update this letter
			updateLetter( character, letterTime);
			
			//fade out?
			if( mTimer > TOTAL_TIME - FINAL_FADE_OUT_TIME )
			{
				float fadeOut = (float)Math.min( 1, Math.max( 0, 1-(((float)mTimer- (float)(TOTAL_TIME - FINAL_FADE_OUT_TIME))/ FINAL_FADE_OUT_TIME)));
				mLetterAlpha[ character] = fadeOut;
			}//end if
		}//end for
		
		if( mTimer > TOTAL_TIME)
			mEnabled = false;
		
	}//end method
	
}//end class
