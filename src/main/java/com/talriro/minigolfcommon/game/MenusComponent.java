/*
 * Base type for menu elements, holding a size, a position relative to an optional parent, and
 * active and visible flags; its draw, pointerEvent and reset do nothing, and update returns
 * NO_EVENT.
 */
package com.talriro.minigolfcommon.game;

public abstract class MenusComponent
{	
	/**
	 * Returned by update when there is no event to report.
	 */
	public static final int NO_EVENT = -1;
	private boolean mActive;
	private boolean mVisible;
    
    public MenusComponent()
    {
        super();
    }

    public void draw(GraphicsGL g, boolean selected)
    {  
    }

    public int getHeight()
    {
        return mHeight;
    }

    public MenusComponent getParent()
    {
        return mParent;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getX()
    {
        // The absolute position is summed up the parent chain, so mX 10 in a parent at 40 inside a
        // root at 5 gives 55.
        return mParent == null ? mX : mX + mParent.getX();
    }

    public int getY()
    {
        return mParent == null ? mY : mY + mParent.getY();
    }

	public boolean isActive()
	{
		return mActive;
	}

	public boolean isVisible()
	{
		return mVisible;
	}

    public void pointerEvent(int x, int y, int event)
    {
    }

    public void reset()
    {
    }

	public void setActive(boolean flag)
	{
		mActive = flag;
	}
    public void setHeight(int height)
    {
        mHeight = height;
    }

    public void setParent(MenusComponent p)
    {
        mParent = p;
    }

	public void setVisible(boolean flag)
	{
		mVisible = flag;
	}

    public void setWidth(int width)
    {
        mWidth = width;
    }

    public void setX(int x)
    {
        mX = x;
    }

    public void setY(int y)
    {
        mY = y;
    }

    public int update(int delta)
    {
        return MenusComponent.NO_EVENT;
    }
        
    protected int mWidth;
    protected int mHeight;
    /**
     * Relative to the parent when one is set, otherwise absolute.
     */
    protected int mX;                    
    protected int mY;
    protected MenusComponent mParent;
}
