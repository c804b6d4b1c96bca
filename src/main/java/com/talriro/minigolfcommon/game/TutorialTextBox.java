/*
 * Builds a tutorial text box whose height grows to fit its text. The top, middle and bottom piece
 * sizes come from the collision boxes of frames 0, 1 and 2 of one sprite. The box adds as many
 * middle pieces as the text needs and centres the text vertically. drawBackground then stacks the
 * top, the middles and a bottom frame picked by type, and each draw is aligned to the one before
 * it. The sprite's current frame is changed both while the box is built and on every draw.
 */
package com.talriro.minigolfcommon.game;

/**
 * TutorialTextBox
 *
 */
public class TutorialTextBox extends MenusTextbox 
{

	
	public static final int TUTORIAL_BOX_ONE_POINTER    = 0;
    public static final int TUTORIAL_BOX_TWO_POINTERS     = 1;
	
    /**
     * Stays 0 when the text fits inside the top and bottom pieces alone.
     */
    private int mNumberOfMiddleParts;
    
    private int mTopHeight;
    private int mMidHeight;
    private int mBottomHeight;
	
	MenusTextField mText;
	SpriteObject mSprite;
	
	private int mType;
	
	public TutorialTextBox(int type, String s)
	{
		constructTutorialTextBox(type, s);
	}
	
	private void constructTutorialTextBox(int type, String s)
	{
        mType  = type;
        mNumberOfMiddleParts = 0;
		mSprite = ResourceManager.getAnimation(67);
        
        mSprite.setAnimationFrame(0);
        // Only frame 0 gives the box width; frames 1 and 2 are read only for their heights.
        CollisionBox c = mSprite.getCollisionBox(0);
        
        int totalWidth = c.getWidth();
        int topHeight = c.getHeight();
        
        mSprite.setAnimationFrame(1);
        int midHeight = mSprite.getCollisionBox(0).getHeight();
        
        mSprite.setAnimationFrame(2);
        int bottomHeight = mSprite.getCollisionBox(0).getHeight();
          
        
		mText = new MenusTextField();
		mText.setText(s);
		mText.setFont(DCMinigolf3D.smLightTextFont);
		mText.setAlignment(17);
        
        
        //calculate number of middle pieces needed to fit mText
		setWidth(totalWidth);
        // The width is set before mText.getHeight() is read, so the height below is measured at
        // this box width.
        mText.setWidth(totalWidth);
        
        int textHeight = mText.getHeight();
        int totalHeight = topHeight + bottomHeight;
        
        if(textHeight > totalHeight)
        {
            // The division rounds up, so the box is never shorter than the text. Example:
            // text 100, top+bottom 40, middle 25 gives 3 pieces and a box of 115. A middleHeight of
            // 0 throws ArithmeticException.
            mNumberOfMiddleParts = (textHeight - totalHeight + midHeight - 1) / midHeight;
            totalHeight += mNumberOfMiddleParts * midHeight;
        }
        
        // Centres the text vertically (7 in the example above).
        mText.setY((totalHeight - textHeight)/2);
        
        setHeight(totalHeight);
        
        mTopHeight = topHeight;
        mMidHeight = midHeight;
        mBottomHeight = bottomHeight;
		addComponent(mText);
		
	}
	
	protected void drawBackground(GraphicsGL gl) 
	{
        // currentY moves down by the same stored piece heights that were summed in the
        // constructor, so the drawn stack matches setHeight.
        int currentY = this.getY();
        mSprite.setAnimationFrame(0);
        // The top piece becomes anchor 0. Each later piece is drawn aligned to that anchor and
        // then becomes the new anchor, so the pieces chain downward.
        gl.setNextDrawAsAnchor(0);
        mSprite.draw(gl, this.getX(), currentY);
        currentY += mTopHeight;
        
        mSprite.setAnimationFrame(1);
        for(int i=0; i<mNumberOfMiddleParts; i++)
        {
            gl.setDrawAlignedToAnchor(0, 8);
            mSprite.draw(gl, this.getX(), currentY);
            currentY += mMidHeight;
            gl.setNextDrawAsAnchor(0);
        }
        
        // The bottom piece is frame 3 for the two-pointer type and frame 2 for any other type,
        // including unknown values.
        int frameIndex = mType == TUTORIAL_BOX_TWO_POINTERS ? 3 : 2;
        
        mSprite.setAnimationFrame(frameIndex);
        gl.setDrawAlignedToAnchor(0, 8);
        mSprite.draw(gl, this.getX(), currentY);
	}

	
}
