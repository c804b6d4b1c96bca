package com.talriro.minigolfcommon.game;

public class TextAnimationLettersDropForward extends TextAnimationWithLetters
{
	private static final int TIME_BETWEEN_DROPS = 70;
	
	private static final float LETTER_DROP_TIME = 600;
	private static final float LETTER_SCALE_TIME = 200;
	private static final float FINAL_FADE_OUT_TIME = 200;
	private static final float ALPHA_FADE_IN_TIME = 250;
	private static final float TOTAL_TIME = 3000; //total time
	private static final float DROP_SCALING = 2.0f; //how much letters shrink during the drop
	private static final float ALL_LETTER_SCALE_TIME = 200; //how long it takes all letters to be scaled 
	boolean mStarsFired;

	
	TextAnimationLettersDropForward( int i_textLength, ImageFont i_font)
	{
		super( i_textLength, i_font);
	}//end constructor
	


	/**
	 * Updates alpha and scale of a single letter
	 */
	private void updateLetter( int i_letterIndex, int i_letterTime)
	{
		//check letter state
		if( i_letterTime < 0)
		{
			mLetterAlpha[ i_letterIndex] = 0;
			return;
		}//end if
		
		//fade in
		float fadeIn = (float)Math.min( 1, Math.max( 0, ((float)i_letterTime) / ALPHA_FADE_IN_TIME));
		mLetterAlpha[ i_letterIndex] = fadeIn;
		
		//scale
		float scale = 1;
		// During its 600 ms drop a letter shrinks from 2.8 to 0.8. It then bounces to 1.1 by 800
		// ms and settles at 1.0 by 1000 ms.
		if( i_letterTime <= LETTER_DROP_TIME )
		{
			scale = MapScreen.cubicEaseOut( i_letterTime, 2.8f, -DROP_SCALING, LETTER_DROP_TIME);
		}
		else if( i_letterTime > LETTER_DROP_TIME && i_letterTime <= LETTER_DROP_TIME+ LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseIn( i_letterTime- LETTER_DROP_TIME, 0.8f, 0.3f, LETTER_SCALE_TIME);
		}
		else if( i_letterTime > LETTER_DROP_TIME+ LETTER_SCALE_TIME && i_letterTime <= LETTER_DROP_TIME+ LETTER_SCALE_TIME + LETTER_SCALE_TIME)
		{
			scale = MapScreen.cubicEaseOut( i_letterTime - LETTER_DROP_TIME - LETTER_SCALE_TIME, 1.1f, -0.1f, LETTER_SCALE_TIME);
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
		
		// The group pulse begins 1200 ms after the last letter's start. For example, 10 letters
		// give 700 + 1200 = 1900 ms.
		float scaleStartTime = TIME_BETWEEN_DROPS*mText.getLength() + 1200;
		
		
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
			
			
			// This runs after updateLetter, so the shared pulse overwrites each letter's own scale
			// for the frame.
			if( mTimer > scaleStartTime  && mTimer <= scaleStartTime  + ALL_LETTER_SCALE_TIME )
			{
				float scale = MapScreen.cubicEaseIn( 
						mTimer- scaleStartTime,
						1,
						0.3f,
						ALL_LETTER_SCALE_TIME);
				mLetterScale[ character] = scale;
				
				//startstars
				if( mStarsFired == false)
				{
					mStarsFired = true;
					GameEngine.startStarParticles( Toolkit.getScreenWidth() >>1, Toolkit.getScreenHeight()>>1);
					GameEngine.startFlash();
				}//end if
			}
			else if( mTimer > scaleStartTime+ ALL_LETTER_SCALE_TIME && mTimer <= scaleStartTime + ALL_LETTER_SCALE_TIME + ALL_LETTER_SCALE_TIME)
			{
				float scale = MapScreen.cubicEaseOut( 
						mTimer- scaleStartTime - ALL_LETTER_SCALE_TIME,
						1.3f,
						-0.3f,
						ALL_LETTER_SCALE_TIME);
				mLetterScale[ character] = scale;
			}//end if

			
		}//end for
		
		if( mTimer > TOTAL_TIME)
			mEnabled = false;
		
	}//end method
	
	@Override
	public void reset()
	{
		// mStarsFired belongs to this subclass, so reset has to clear it for the stars to fire
		// again on the next run.
		mStarsFired = false;
		super.reset();
	}//end method	
}//end class
