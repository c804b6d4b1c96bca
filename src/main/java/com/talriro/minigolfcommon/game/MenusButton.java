/*
 * Implements a clickable menu button that draws an optional three-slice sprite stretched to its
 * width and an optional text label. It also reports its event once after a pointer release inside
 * its bounds. pointerEvent stores the event and plays the activation sound. The next update call
 * returns the event and clears it, so the owner must call update each frame to receive clicks.
 * Drawing and hit testing both shift the stored position by the button alignment flags before
 * using it.
 */
package com.talriro.minigolfcommon.game;

public class  MenusButton extends MenusComponent
{
	/**
	 * Defaults to 0 until setEvent is called, so a clicked button that was never given an event
	 * reports event 0.
	 */
	protected int					mEvent;		
	/**
	 * Frames 0 to 2 are the left, middle and right pieces of the released look, and frames 3 to 5
	 * are the same pieces pressed; collision box 0 of each frame gives that piece's width.
	 */
	protected SpriteObject			mSprite;
	protected String				mText;
	protected int					mTextXBorder;
	protected int					mTextYBorder;

    private ImageFont				mFont = DCMinigolf3D.smButtonsFont;
	/**
	 * Event stored by pointerEvent; update hands it out and then clears it.
	 */
	private int						mReturnEvent = MenusComponent.NO_EVENT;
	
	// alignment flags: 1 = horizontal center, 2 = vertical center, 4 = left,
	// 8 = right, 0x10 = top, 0x20 = bottom
	protected int					mButtonAlignment = 20;
	/**
	 * 20 is 0x10 | 4, so both defaults mean left and top, and with them correctXAlignment and
	 * correctYAlignment leave the position unchanged.
	 */
	protected int					mTextAlignment = 20;

	private int						mActivateSound = ResourceIDs.RID_SND_MENUBUTTON;

	/**
	 * Turns the anchor x into the left edge. Right alignment subtracts the full width, horizontal
	 * centring subtracts half, and anything else leaves x as is; right wins when both flags are
	 * set. For width 100 with flag 1, x 200 becomes 150.
	 */
	private int correctXAlignment(int x)
	{
	    int alignedX = x;
        if ((mButtonAlignment & 8) != 0)
        {
            alignedX -= getWidth();
        }
        else if ((mButtonAlignment & 1) != 0)
        {
            alignedX -= (getWidth() >> 1);
        }
        
        return alignedX;
	}
	
	/**
	 * Same rule for y, with bottom taking precedence over vertical centring.
	 */
	private int correctYAlignment(int y)
	{
        int alignedY = y;
        if ((mButtonAlignment & 0x20) != 0)
        {
            alignedY -= getHeight();
        }
        else if ((mButtonAlignment & 2) != 0)
        {
            alignedY -= (getHeight() >> 1);
        }
        
        return alignedY;
	}
	
	@Override
	public void draw(GraphicsGL g, boolean highlighted)
	{
	    int x = getX();
	    int y = getY();
	    
	    // get the aspect ratio scaling factor
	    float ratio = GLRenderer.getDeviceScaleFactor();
	    float textScale = GLRenderer.getTextScaleFactor();
	    
        g.setIgnoreAspectRatio(true);
        if(mSprite != null)
        {
            // The alignment is applied only in this branch, so the text placement below starts
            // from the corrected corner only when a sprite is set, and from the raw position
            // otherwise.
            x = correctXAlignment(x);
            y = correctYAlignment(y);

            // Scales the logical size by the device factor; the scaled height is used only for the
            // press test, while the pieces are drawn with ratio directly.
            float newWidth = mWidth;
            newWidth *= ratio;
            float newHeight = mHeight;
            newHeight *= ratio;
            
            // center the scaled button horizontally on its logical width
            float xPos = x + (mWidth / 2.0f) - (newWidth / 2.0f);
    		
    		// The pressed look needs both the highlighted flag and a press inside the scaled
    		// rectangle. For example, width 100 at ratio 1.5 gives newWidth 150 and xPos = x - 25,
    		// so the test spans x - 25 to x + 125.
    		boolean pointerIn = iWrapper.isPointerPressedIn((int)xPos, y, (int)newWidth, (int)newHeight);
    		
    		// frames 0-2 hold the released images, frames 3-5 the pressed ones
    		int imageOffset = (highlighted && pointerIn ? 3 : 0); 
    		
            // 1. draw the left side
            mSprite.setAnimationFrame(imageOffset + 0);
            g.setNextDrawAsAnchor(0);
            mSprite.drawScaled(g, (int)xPos, y, 1.0f, ratio);
            CollisionBox collision = mSprite.getCollisionBox(0);  
            // A missing collision box counts as zero width, so the middle piece then starts at
            // xPos.
            float x1 = collision != null ? collision.getWidth() : 0.0f;
            
            // 2. measure the right side
            mSprite.setAnimationFrame(imageOffset + 2);
            collision = mSprite.getCollisionBox(0);
            // The right piece's width is measured before the middle is drawn so the stretch can
            // stop short of it.
            float x2 = collision != null ? collision.getWidth() : 0.0f;
            
            // 3. stretch the middle between both sides
            float fxPos = xPos + x1;
            float fxEnd = xPos + newWidth - x2;
            mSprite.setAnimationFrame(imageOffset + 1);
            // The stretch factor makes the middle frame fill the gap. With newWidth 150, both side
            // widths 20 and a middle frame 10 wide, the scale is 110 / 10 = 11.
            float gfxScale = (fxEnd - fxPos) / mSprite.getCollisionBox(0).getWidth();
            g.setNextDrawAsAnchor(0);
            g.setDrawAlignedToAnchor(0, 1);
            mSprite.drawScaled(g, (int)(fxPos), y, gfxScale, ratio);

            
            // 4. draw the right side
            mSprite.setAnimationFrame(imageOffset + 2);
            collision = mSprite.getCollisionBox(0);
            x2 = collision != null ? collision.getWidth() : 0.0f;
            g.setDrawAlignedToAnchor(0, 1);
            // Positioned from the right edge xPos + newWidth, with the anchor alignment set on the
            // line before.
            mSprite.drawScaled(g, (int)(xPos + newWidth), y, 1.0f, ratio);
        }
        
        if(mText != null)
        {
            // Update the X position of the text.
			if ((mTextAlignment & 8) != 0)
			{
				// Right-aligned text ends mTextXBorder before the right edge, centred text sits at
				// mid-width plus the border, and left text sits at the border.
				x = x + (getWidth() - mTextXBorder);
			}
			else if ((mTextAlignment & 1) != 0)
			{
				x = x + ((getWidth() >> 1) + mTextXBorder);
			}
			else
			{
				x = x + mTextXBorder;
			}
			
			// Update the Y position of the text.
			if ((mTextAlignment & 0x10) != 0)
			{
			    // Top-aligned text is pushed down 8 more pixels when the text scale is below 1;
			    // with no vertical flag, y stays at the button's top.
			    int adj = textScale < 1.0f ? 8 : 0;
				y = y + mTextYBorder + adj;
			}
			else if ((mTextAlignment & 0x20) != 0)
			{
				y = y + getHeight() - mTextYBorder;
			}
			else if ((mTextAlignment & 2) != 0)
			{
				y = y + ((getHeight() >> 1) + mTextYBorder);
			}
            
            // draw the text
            mFont.drawStringScaled(g, mText, x, y, mTextAlignment, textScale, textScale, true);
        }
        
        // Restores aspect-ratio handling so later draws on the same context are not affected.
        g.setIgnoreAspectRatio(false);
	}

	/**
	 * Get the activateSound property of the MenusButton object
	 *
	 * @return the activateSound
	 */
	public int getActivateSound()
	{
		return mActivateSound;
	}

	public int getButtonAlignment()
	{
		return mButtonAlignment;
	}

	public ImageFont getFont()
	{
		return mFont;
	}

	public int getTextAlignment()
	{
		return mTextAlignment;
	}

	public int getTextXBorder()
	{
		return mTextXBorder;
	}

	public int getTextYBorder()
	{
		return mTextYBorder;
	}
	
	public boolean isInCollisionArea(int x, int y)
	{
	    int myX = getX();
        int myY = getY();
        
		// Take the alignment into account.
		myX = correctXAlignment(myX);
        myY = correctYAlignment(myY);
		
		// The bounds are inclusive and use the unscaled width and height, so this area can differ
		// from the scaled rectangle drawn and tested in draw.
		return x >= myX && x <= myX + getWidth() && y >= myY && y <= myY + getHeight();
	}

	@Override
    public void pointerEvent(int x, int y, int type)
    {
		// type 1 is the pointer release
		if(type == 1 && isInCollisionArea(x, y))
		{
			// Only the latest qualifying release before the next update is kept.
			mReturnEvent = mEvent;
			
			// Play the activated sound.
			if(mReturnEvent != MenusComponent.NO_EVENT && mActivateSound != ResourceIDs.RID_INVALID)
			{
				SoundManager.getInstance().playSound(mActivateSound);
			}
		}
    }

	/**
	 * Set the activateSound property of the MenusButton object
	 *
	 * @param activateSound The new activateSound
	 * @see #getActivateSound
	 */
	public void setActivateSound(int activateSound)
	{
		mActivateSound = activateSound;
	}

	/**
	 * @param alignment The alignment values to set.
	 */
	public void setButtonAlignment(int alignment)
	{
		mButtonAlignment = alignment;
	}

	public void setEvent(int event)
	{
		mEvent = event;
	}

	public void setFont(ImageFont newfont)
	{
		mFont = newfont;
	}

	public void setGraphics(SpriteObject sprite)
	{
		mSprite = sprite;
	}
	
	public void setText(String text)
	{
		mText = text;
	}

	public void setTextAlignment(int alignment)
	{
		mTextAlignment = alignment;
	}

	public void setTextXBorder(int x)
	{
		mTextXBorder = x;
	}

	public void setTextYBorder(int y)
	{
		mTextYBorder = y;
	}

	@Override
	public int update(int delta)
	{
		// Returns the stored event once, then NO_EVENT until the next release inside the button.
		int event = mReturnEvent;
		mReturnEvent = MenusComponent.NO_EVENT;
		return event;
	}
}
