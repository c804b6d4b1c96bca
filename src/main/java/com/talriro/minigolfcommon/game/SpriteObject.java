package com.talriro.minigolfcommon.game;

import java.io.IOException;

/**
 * Player of one Animation: a current frame chosen by index or by time, a clock and a loop mode.
 * Drawing puts the animation's pivot at the given point in 480x320 layout coordinates.
 */
public class SpriteObject
{
	private Animation mAnimation;
	private boolean mLooping;
	private int mFrame;
	private int mElapsedTime;

	/**
	 * Placeholder with an empty animation.
	 */
	public SpriteObject()
	{
		this(null);
	}

	public SpriteObject(Animation animation)
	{
		this(animation, true);
	}

	/**
	 * @param animation The animation to play; null gives an empty one
	 * @param loop Whether to loop; the animation's own loop preference can still turn it off
	 */
	public SpriteObject(Animation animation, boolean loop)
	{
		if (animation == null)
		{
			try
			{
				animation = new Animation(null, null);
			}
			catch (IOException e)
			{
			}
		}
		mAnimation = animation;
		mLooping = loop && animation.isLoopingPreferenced();
	}

	/**
	 * Restarts the animation.
	 * @param animation Always 0: one animation per object
	 * @param loops 1 plays once, -2 follows the animation's loop preference, any other value loops
	 * @param unused Not read
	 */
	public void setAnimation(int animation, int loops, boolean unused)
	{
		mLooping = (loops == -2 ? mAnimation.isLoopingPreferenced() : loops != 1);
		mFrame = 0;
		mElapsedTime = 0;
	}

	public Animation getCurrentAnimationData()
	{
		return mAnimation;
	}

	public int getFrameCount()
	{
		return mAnimation.getFrameCount();
	}

	/**
	 * Selects a frame by index and moves the clock to its start.
	 */
	public void setAnimationFrame(int frame)
	{
		mFrame = frame;
		mElapsedTime = mAnimation.getFrameStartTime(frame);
	}

	/**
	 * Sets the clock; the frame follows it. A looping animation wraps, any other stays on its last
	 * frame once its time is over.
	 */
	public void setElapsedTime(int time)
	{
		int duration = mAnimation.getDuration();
		if (mLooping && duration != Integer.MAX_VALUE && duration > 0)
		{
			time %= duration;
		}
		mElapsedTime = Math.max(time, 0);
		mFrame = mAnimation.getFrameInTime(mElapsedTime);
	}

	public void logicUpdate(int elapsedTime)
	{
		setElapsedTime(mElapsedTime + elapsedTime);
	}

	public void draw(GraphicsGL g, int x, int y)
	{
		drawScaled(g, x, y, 1.0f, 1.0f);
	}

	/**
	 * Draws the current frame scaled about the pivot; a negative scale flips it.
	 */
	public void drawScaled(GraphicsGL g, int x, int y, float xScale, float yScale)
	{
		// Nested animations restart with each frame unless the animation says they run on.
		mAnimation.getFrame(mFrame).doDraw(g, x, y, xScale, yScale, mAnimation.continuousNestedAnimations() ?
			mElapsedTime : mElapsedTime - mAnimation.getFrameStartTime(mFrame));
	}

	/**
	 * The current frame's box with this id (relative to the pivot), or null.
	 */
	public CollisionBox getCollisionBox(int id)
	{
		return mAnimation.getFrame(mFrame).getCollisionBox(id);
	}

	public int getWidth()
	{
		return mAnimation.getWidth();
	}

	public int getHeight()
	{
		return mAnimation.getHeight();
	}

	public int getPivotX()
	{
		return mAnimation.getX();
	}

	public int getPivotY()
	{
		return mAnimation.getY();
	}

	public int getFrameWidth()
	{
		return mAnimation.getFrame(mFrame).getWidth();
	}

	public int getFrameHeight()
	{
		return mAnimation.getFrame(mFrame).getHeight();
	}
}
