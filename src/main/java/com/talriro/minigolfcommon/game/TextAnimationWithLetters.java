/*
 * Animates a string one letter at a time. reset lays each letter out on a line centred on x 0,
 * with alpha 0 and scale 1. doDraw then renders each letter separately at the base point plus its
 * offset, with its own alpha and scale, but only while enabled. reset reads the current text, so
 * setText must come first.
 */
package com.talriro.minigolfcommon.game;

public class TextAnimationWithLetters {
	
	protected boolean mEnabled;
	protected int mTimer;
	
	protected CharArrayString mText;
	/**
	 * Each per-letter array has the constructor's letter count of slots, so longer text would
	 * index past them in reset and doDraw.
	 */
	protected float mLetterX[];
	protected float mLetterY[];
	protected float mLetterAlpha[];
	protected float mLetterScale[];
	
	protected ImageFont mFont;
	/**
	 * Shared by all instances and cleared before each letter, so drawString gets one character at
	 * a time.
	 */
	protected static CharArrayString mBuffer = new CharArrayString(5);
	
	public TextAnimationWithLetters(int letters,ImageFont font){
		mFont = font;
		mLetterX = new float[letters];
		mLetterY = new float[letters];		
		mLetterAlpha = new float[letters];
		mLetterScale = new float[letters];		
		mText =  new CharArrayString(letters);
	}

	public void doDraw(GraphicsGL g,int baseX , int baseY) {		
		if(!mEnabled) return;
		
		float alpha = g.getAlpha();
		for(int letter = 0; letter <  mText.getLength(); letter++){		
			g.setAlpha(mLetterAlpha[letter]);
			int currentX = baseX +(int)mLetterX[letter];
			int currentY = baseY +(int)mLetterY[letter];
			float letterscale = mLetterScale[letter];

			
			if(letterscale != 1){
				char currentChar = mText.getCharAt(letter);
				int charIndex = mFont.getCharIndex(currentChar);
				byte charWidth = mFont.getCharacterWidths()[charIndex];
				byte charHeight = mFont.getCharacterHeights()[charIndex];
				// scale around the centre of the letter
				g.setPivotPoint(currentX+charWidth/2 , currentY+charHeight/2);
				g.setScale(letterscale,letterscale);
			} else {
				g.setPivotPoint(0,0);
				g.setScale(1,1);
			}
			
			mBuffer.clear();
			mBuffer.append(mText.getCharAt(letter));			
			mFont.drawString(g,mBuffer.getString(), currentX, currentY,20);	
			
		}
		g.setAlpha(alpha);
		g.setPivotPoint(0,0);
		g.setScale(1,1);
	}
	
	public void logicUpdate(int elapsedTime){			
	
	}
	
	public void reset(){
		mTimer = 0;
		// For example, a text width of 30 starts at -15, and a letter 8 wide with spacing 1 moves
		// the next letter to -6.
		int currentX = -mFont.stringWidth(mText)/2;
		for(int letter = 0; letter < mText.getLength(); letter++){		
			char currentChar = mText.getCharAt(letter);
			int charIndex = mFont.getCharIndex(currentChar);
			int charWidth = mFont.getCharacterWidths()[charIndex];
			// Spaces keep their old offsets but still advance currentX.
			if(currentChar != ' '){
				mLetterX[letter] = currentX;
				mLetterY[letter] = 0;
			}		
			currentX += charWidth + mFont.getCharacterSpacing();
			mLetterAlpha[letter] = 0;
			mLetterScale[letter] = 1;
		}
	}
	
	public void setEnabled(boolean enabled){
		mEnabled = enabled;
	}

	public void setText(String text) {
		mText.clear();
		mText.append(text);
	}


	
}
