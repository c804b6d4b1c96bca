/*
 * Shows an upsell overlay with a background image and two buttons, one on each side, that fire the
 * events given to init. open turns the screen on. update then raises a timer by the elapsed time
 * up to 700 while the screen is on, and lowers it to 0 while it is off. draw uses that timer as
 * the sprite's elapsed time and draws nothing at 0, so the overlay stays visible while the timer
 * runs down after close. A separate close delay restarts at 0 on close and grows in update until
 * it reaches CLOSE_DELAY, and isUpsaleDisabled reports that state.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

public class UpsaleScreen extends MenusGroup
{
	private static final int BG_IDS[] = {
        -1,
        -1,
        -1,
        -1,
        -1
    };
	
	private static final int CLOSE_DELAY = 3000;
	/**
	 * Static, so every UpsaleScreen instance shares it, unlike the on flag and the timer, which
	 * are per instance.
	 */
	private static int sm_closeDelay;
    
    //visuals
    private boolean smUpsaleScreenOn;
	private int smUpsaleScreenTimer;
	
	public void open()
	{	 
		
		smUpsaleScreenOn = true;
		
		
		smUpsaleScreenTimer = 0;
		
	}
	
	public void init(int rightEvent, int leftEvent)
	{
		
		sm_closeDelay = CLOSE_DELAY;
		setUpsaleScreenTimer(0);
		setUpsaleScreenOn(false);
		
		MenusButton mb = new MenusButton();
		int border = 30;
		// Only a renderer exactly 854 wide gets the wider border of 40; every other width keeps
		// 30.
		if(GLRenderer._width == 854){
			border = 40;
		}
		

		// Each button is its label width plus 30.
		int firstButtonWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));;
		MenusButton b1 = new MenusButton();
		b1.setGraphics		(ResourceManager.getAnimation(92));
		b1.setFont			(DCMinigolf3D.smChallengeFontHeavy);
        b1.setText			(Toolkit.getText(161));
        b1.setEvent			(leftEvent);
		b1.setWidth			(30 + firstButtonWidth);
        b1.setHeight 		(28);
        b1.setTextAlignment	(33);
        b1.setButtonAlignment(36);
        b1.setTextYBorder(5);
        
        
        b1.setX(border);
        // Both buttons use the same y, 10 above the screen height.
        b1.setY(Toolkit.getScreenHeight()-10);
		addComponent(b1);
		
		
        // This width comes from the same text that the button shows below.
        int secondButtonWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(Toolkit.getSelectedLanguageIndex() == 3 ? 152 : 151));
		// b1 is reused for the second button; the first one was already passed to addComponent.
		b1 = new MenusButton();
		b1.setGraphics		(ResourceManager.getAnimation(92));
		b1.setFont			(DCMinigolf3D.smChallengeFontHeavy);
		
		if(Toolkit.getSelectedLanguageIndex() == 3){
			b1.setText (Toolkit.getText(152));   //alternate label for language index 3
		} else {	
			b1.setText (Toolkit.getText(151));
		}
		b1.setEvent			(rightEvent);
		b1.setWidth			(30 + secondButtonWidth);
        b1.setHeight 		(28);
        b1.setTextAlignment	(33);
        b1.setButtonAlignment(40);
        b1.setTextYBorder(5);

        // The right button's x is measured in from the right edge by the same border as the left
        // one.
        b1.setX(Toolkit.getScreenWidth()-border);
        b1.setY(Toolkit.getScreenHeight()-10);
		addComponent(b1);
		
		
		updateTexts();
	}
	
    public static void updateTexts()
    {
    }
    
	public void draw(GraphicsGL gl)
	{
		// A timer of 0 means fully hidden. After close the timer counts down, so drawing goes on
		// until it reaches 0.
		if(getUpsaleScreenTimer() <= 0)
			return;

		int w = GLRenderer._height;
		int h = GLRenderer._width;
		
		SpriteObject s = ResourceManager.getAnimation(88);
		
		GameEngine.drawMenuOverlay(gl);

		if(isUpsaleScreenOn()) 
		{
			// Both branches feed the timer to the sprite as its elapsed time; only the on branch
			// first rewinds the sprite to frame 0.
			s.setAnimationFrame(0);
			s.setElapsedTime(getUpsaleScreenTimer());
		
		} else {
			s.setElapsedTime(getUpsaleScreenTimer());
		}
		
		// The sprite's collision-box y moves this group, and its height-scaled negative becomes
		// the image's top edge.
		int ySpriteOffset = s.getCollisionBox(0).getY();
		int y = ySpriteOffset;
		setY(y);
		
		int x = 0;	
		y = 0 - GLRenderer.scaleToCurrentHeight(ySpriteOffset);
		int imageWidth =  480;
		int scaledW = GLRenderer.scaleToCurrentHeight(imageWidth);
		// Centres the scaled 480-wide image horizontally. Example: a scaled width of 720 on a
		// screen 854 wide gives x = (854 - 720) >> 1 = 67.
		x = (GLRenderer._width-scaledW)>>1;
		
		DC3DTexture upIm = iWrapper.getUpsellBackground(Toolkit.getSelectedLanguageIndex());
        
		gl.drawImage(upIm.getTextureId(),
                     x,
                     y,
                     scaledW,
                     GLRenderer.scaleToCurrentHeight(320),
                     0.0f, 0.0f,
                     (float)(upIm.getWidth()/upIm.getPaddedWidth()),
                     (float)(upIm.getHeight()/upIm.getPaddedHeight()));
		
		
		// Draws the buttons added in init on top of the background image.
		super.draw(gl, true); //buttons
		return;
		
	}

	public boolean isUpsaleScreenOn() 
	{
		return smUpsaleScreenOn;
	}

	public void setUpsaleScreenOn(boolean upsaleScreenOn) 
	{
		this.smUpsaleScreenOn = upsaleScreenOn;
	}
	
	public int getUpsaleScreenTimer() 
	{
		return smUpsaleScreenTimer;
	}

	public void setUpsaleScreenTimer(int smUpsaleScreenTimer) 
	{
		this.smUpsaleScreenTimer = smUpsaleScreenTimer;
	}
	
	public boolean isUpsaleDisabled()
	{
		// True only while the screen is off and the delay has reached CLOSE_DELAY. After reset
		// this holds at once; after close it holds only once update has added 3000 of elapsed
		// time.
		return (!smUpsaleScreenOn && sm_closeDelay > CLOSE_DELAY -1);
	}
	
	public int update(int elapsedti)
	{
		
		if(isUpsaleScreenOn())
		{
			// The timer is clamped to 0..700. Example: with 16 per update it reaches 700 in 44
			// updates after open and returns to 0 in 44 updates after close.
			setUpsaleScreenTimer(Math.min(700,getUpsaleScreenTimer()+elapsedti));
		}else {
			
			setUpsaleScreenTimer(Math.max(0,getUpsaleScreenTimer()-elapsedti));
			
		}
		
		
		
		int r = -1;
		if(isUpsaleScreenOn())
		{
			// Only an open screen passes updates to its buttons and returns their result; while
			// closed, r stays -1.
			r = super.update(elapsedti);
		}else {

			if(sm_closeDelay < CLOSE_DELAY)
			   sm_closeDelay+= elapsedti;		
		}
		return  r;
	}
	
	public void pointerEvent(int type, int x, int y)
	{
		super.pointerEvent(type,x,y);
	}

	
	public void close() 
	{
		// Setting the delay to 0 keeps isUpsaleDisabled false until update has built the delay
		// back up; the timer is left as it is, so the fade-out still runs.
		sm_closeDelay = 0;
		smUpsaleScreenOn = false;
	}
	
	public void reset()
	{
		// Unlike close, reset marks the delay as already elapsed and zeroes the timer, so the
		// screen is hidden and disabled at once.
		sm_closeDelay = CLOSE_DELAY;
		smUpsaleScreenOn = false;
		smUpsaleScreenTimer = 0;
	}

}
