/*
 * Draws a text field as bulleted paragraphs with word wrapping, and records the wrapped height in
 * mCalculatedHeight. Each newline-delimited paragraph gets a bullet image and is split into lines
 * that fit the field width. Only when selectedBase is true are the bullets and lines actually
 * drawn. Otherwise the same loop runs only to measure, which the next call's offscreen test
 * depends on.
 */
package com.talriro.minigolfcommon.game;

public class TextFieldWithBullets extends MenusTextField{
	   
	
	@Override
	public void draw( GraphicsGL g, boolean up, boolean selectedBase ) {
		
		// Don't render it if it is offscreen
		if(selectedBase)
    	{
			// The offscreen test uses the height from the previous call, with a 40-pixel margin
			// above and below the screen.
			if(	(getY() > Toolkit.getScreenHeight()+40) ||
				(getY()+mCalculatedHeight < -40)){
				return;
    		}
		}
		
        // The height is recomputed on every call; with selectedBase false nothing is drawn, so the
        // call only measures.
        mCalculatedHeight = 0;

        int posX = getX();
        int posY = getY();
        
	 
        // Draw text inside the text area
        int horizontalMargin = mFont.getEmptyStringWidth();
        int allWidth = getWidth() - horizontalMargin;
        
        int len = mText.length();
        if( len != 0 )
        {
            int lineIndex = 0;
            int startIndex = 0;
            int endIndex = 0;
            int maxWidth = allWidth;
            while( endIndex < len )
            {
            	// bullet in front of each paragraph
            	if( selectedBase ) ResourceManager.getAnimation(89).draw(g, posX - 11, posY +( mFont.getHeight() >> 1 ));
            
                
            	// Each paragraph ends at the next newline found by findNewline, or at the end of
            	// the text when it returns -1.
            	endIndex = findNewline( startIndex, len );
                if( endIndex == -1 )
                {
                    endIndex = len;
                }
                
                boolean onLastLine = false;
            
                while(! onLastLine )
                { 
                
                	
                	
                    // The width of all the characters in the current string
                    int stringWidth = 0;
                    
                    // The position of the last word in the current string
                    int lastWordEndIndex = -1;
                    
                    // index to scan over the string with
                    int scan = startIndex;
                    
                    maxWidth = allWidth;
                    // The first mIndentLines lines get mIndentation less width.
                    if(lineIndex < mIndentLines)
                    {
                    	maxWidth-=mIndentation;
                    }
                    
                    // Adds character widths until the total passes maxWidth, so on overflow scan
                    // sits one past the character that overflowed.
                    while( stringWidth <= maxWidth &&
                           scan < endIndex )
                    {
                        char c = mText.charAt(scan);
                        stringWidth += mFont.charWidth(c);
                        scan++;
                        
                        if( c == ' ' )
                        {
                            lastWordEndIndex = scan;
                        }
                    }

                    if( scan == endIndex &&
                        stringWidth <= maxWidth )
                    {
                        onLastLine = true;
                    }
                    else
                    {
                        if( lastWordEndIndex != -1 )
                        {
                            // Breaks at the last space, pointing scan at the space itself so it is
                            // not drawn.
                            scan = lastWordEndIndex - 1;
                        } 
                        else
                        {
                            // Make sure we are not in the middle of a word
                            // we'll have to search back to the preferred 
                            // characters for splitting between
                            scan--;
                            
                            // With no space, the overflowing character is dropped and the loop
                            // searches back for a preferred split character, breaking just after
                            // it. If none is found, the word is cut at scan.
                            boolean foundSplit = false;
                            
                            for( int i=scan; i>startIndex && !foundSplit; i-- )
                            {
                                char c = mText.charAt(i);
                                int splitCharCount = PREFERRED_WORD_SPLIT_CHARACTERS.length;
                                while( --splitCharCount >= 0 && !foundSplit )
                                {
                                    if( c == PREFERRED_WORD_SPLIT_CHARACTERS[splitCharCount] )
                                    {
                                        scan = i+1;
                                        foundSplit = true;
                                    }
                                }
                            }
                        }
                    }
                    
                    
                    if( selectedBase )
                    {
            			// Draw it here and line return
                        smCharBuffer.clear();
                        while( startIndex < scan )
                        {
                        	smCharBuffer.append( mText.charAt(startIndex) );
                            startIndex++;
                        }
                        
                        int xOffset = posX;
                        // Alignment bit 1 centres the anchor and bit 8 right-aligns it. For
                        // example, posX 10 and width 200 give 110 when centred or 210 when
                        // right-aligned.
                        if( (mAlignment & 1) != 0 )
                        {
                            xOffset += getWidth() >> 1;
                        }
                        else if( (mAlignment & 8) != 0 )
                        {
                            xOffset += getWidth();
                        }
                        mFont.drawString( g, smCharBuffer.getString(), xOffset, posY,mAlignment );
                    }
            
                    
                    lineIndex ++;
                    
                    posY += mFont.getHeight() + mLineSpacing;
                    // Three lines with font height 10 and spacing 2 add up to 36. The subtraction
                    // after the loop removes the trailing spacing, giving 34, and empty text
                    // leaves 0.
                    mCalculatedHeight += mFont.getHeight() + mLineSpacing;
                    
                    if( onLastLine &&
                        scan < len )
                    {
                        // At a paragraph end, two characters past scan are skipped before the next
                        // paragraph starts.
                        scan += 2;
                    }
                    else if( lastWordEndIndex != -1 )
                    {
                        // Skips the space the line was broken at.
                        scan++;
                    }
                    
                    startIndex = scan;
                }
            }
            
            
            // take away last line spacing
            mCalculatedHeight -= mLineSpacing;
        }
        
        
    }
	
}
