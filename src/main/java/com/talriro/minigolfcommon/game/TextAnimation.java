package com.talriro.minigolfcommon.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for text animations. On its own it never signals an event, because logicUpdate always
 * returns EVENT_NONE, and doDraw draws nothing.
 */
public class TextAnimation
{
	protected CharArrayString m_textString = new CharArrayString(20);
	protected int m_animationElapsedTime;
	protected int m_totalAnimationTime;
	
	
	public static final int EVENT_NONE = -1;
	public static final int EVENT_ANIMATION_FINISHED = 0;
	
	/**
	 * Constructor
	 * @param i_scoreString
	 */
	public TextAnimation( String i_scoreString )
	{
		m_textString.clear();
		m_textString.append( i_scoreString);
		m_animationElapsedTime = 0;
		m_totalAnimationTime = 0;
	}//end method
			
	/**
	 * 
	 * @param i_normalizedDT
	 * @return event signaled if any
	 */
	public int logicUpdate(int i_normalizedDT)
	{
		return EVENT_NONE;
	}//end method
	
	/** to be overridden by subclasses */
	public void doDraw(Graphics i_g)
	{
		
	}//end method

	/**
	 * Replaces only the text; the elapsed and total animation times keep their current values.
	 */
	public void setText(String i_text) 
	{
		m_textString.clear();
		m_textString.append( i_text);
	}//end method

}//end class
