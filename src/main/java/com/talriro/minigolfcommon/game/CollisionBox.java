package com.talriro.minigolfcommon.game;

/**
 * Rectangle with an id, read from an animation frame; x and y are relative to the frame's pivot.
 */
public class CollisionBox
{
	private final int mX;
	private final int mY;
	private final int mWidth;
	private final int mHeight;
	private final int mId;

	public CollisionBox(short x, short y, int width, int height, int id)
	{
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mId = id;
	}

	public int getX()
	{
		return mX;
	}

	public int getY()
	{
		return mY;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getId()
	{
		return mId;
	}
}
