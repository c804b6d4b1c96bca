package com.talriro.minigolfcommon.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Animation loaded from a packed byte stream. The fields must be read in exactly the order the
 * stream stores them.
 */
public class Animation
{
	/** Align top in draw() */
	public final static int ALIGNMENT_TOP		= 0x01;

	/** Align left in draw() */
	public final static int ALIGNMENT_LEFT		= 0x02;

	/** Align bottom in draw() */
	public final static int ALIGNMENT_BOTTOM	= 0x08;

	/** Align vertically centered in draw() */
	public final static int ALIGNMENT_VCENTER	= 0x04;

	/** Align horizontally centered in draw() */
	public final static int ALIGNMENT_HCENTER	= 0x10;

	/** Align right in draw() */
	public final static int ALIGNMENT_RIGHT		= 0x20;

	private static final int[] INT_ARRAY_SIZE_1 = new int[1];
	
	private AnimationFrame[] mFrame;	

	private int[] mFrameDuration;
	private int[] mFrameStartTime;
	private int[] mFrameReference;

	private int mAnimationDuration = Integer.MAX_VALUE;	
	private boolean mLoopPreference;
	private boolean mContinuousNestedAnimations;
	
	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;
	private int mAlignment;

	private int mTimelineX;
	private int mTimelineY;
	private int mTimelineWidth;
	private int mTimelineHeight;
	private TimelineChannel[] mTimeline;

	private int mDebugRid;
	
	private static AnimationFrame[] smEmptyFrame;
	private static final int[] MAX_DURATION_FOR_FRAME = new int[] { Integer.MAX_VALUE };

	/**
	 * Loads an animation from a byte array
	 * @param animationBytes The byte array containing the animation data
	 * @param imageTable Storage for images used by the animation
	 * @throws IOException Thrown if the animation data cannot be read
	 */
	public Animation(byte[] animationBytes, Vector imageTable)
	throws IOException
	{
		if (animationBytes == null)
		{
			if (Debugger.VERBOSE_ON)
			{
				Debugger.verbose("Animation: Trying to load invalid resource! Returning empty animation.");
			}

			createEmptyAnimation();
			return;
		}
		
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(animationBytes));
		int flags = in.read();

		// Bit 0x01: coordinates are stored as shorts
		boolean isByteCoordinates = true;
		if (ResourceIDs.ANIMATION_LONG_COORDINATES_USED.booleanValue()	&&
			(flags & 0x01) != 0)
		{
			isByteCoordinates = false;
		}

		// Bit 0x02: delays are stored as shorts
		boolean isByteDelays = true;
		if ((flags & 0x02) != 0)
		{
			isByteDelays = false;
		}

		// How many frames for this animation?
		int frameCount = in.read();

		mFrameDuration = new int[frameCount];
		mFrameStartTime = new int[frameCount];
		// mFrameReference stays null for zero or one frame. isFrameReference() checks the frame
		// count first, so the null array is never indexed.
		if (frameCount > 1)
		{
			mFrameReference = new int[frameCount];
		}
		
		mFrame = new AnimationFrame[frameCount];

		mLoopPreference = (in.read() == 1);
		if (DavinciUtilities.ENABLE_NESTED_ANIMATIONS)
		{
			mContinuousNestedAnimations	= (in.read() == 1);
		}
		else
		{
			// The nested-animation byte is still consumed so the later fields stay aligned.
			in.read();
		}

		if (isByteCoordinates)
		{
			// x and y are signed bytes (-128..127). Width and height are unsigned (0..255).
			mX		 		= in.readByte();
			mY		 		= in.readByte();
			mWidth 			= in.read();
			mHeight			= in.read();
		}
		else
		{
			mX				= in.readShort();
			mY				= in.readShort();
			mWidth			= in.readShort();
			mHeight			= in.readShort();
		}

		mAlignment = in.read();
		
		int frameIndex;

		// Need to read in the frame references (if there are any)
		for (frameIndex = 0; frameIndex < frameCount; frameIndex++)
		{
			// 255 means this frame has its own data. Any other value is the index of the frame
			// whose data it shares.
			int frameReference = in.read();
			
			if (frameCount > 1)
			{
				mFrameReference[frameIndex] = frameReference;
			}

			// Only need to create frames for these entries if they are not going to be references
			if (!isFrameReference(frameIndex))
			{
				mFrame[frameIndex] = new AnimationFrame(false, this);
			}			
		}

		boolean hasInfiniteDelay = false;
		int delay = 0;
		int startTime = 0;

		for (frameIndex = 0; frameIndex < frameCount; frameIndex++)
		{
			// How long should this frame be shown?
			if (isByteDelays)
			{
				delay = in.read();
			}
			else
			{
				// Masking makes the short unsigned, giving 0..65535.
				delay = in.readShort() & 0xFFFF;
			}

			// 0 is interpreted as an infinitely long frame
			if (delay == 0)
			{
				delay = Integer.MAX_VALUE;
				hasInfiniteDelay = true;
			}

			if (Debugger.ASSERT_ON)
			{
				Debugger.doAssert(delay > 0,
					new StringBuilder("Delay for frame ").append(frameIndex).append(" must be > 0.").toString());
			}

			mFrameDuration[frameIndex] = delay;
			mFrameStartTime[frameIndex] = startTime;
			// With delays 100, 50 and 200, the start times are 0, 100 and 150, and the duration is
			// 350.
			startTime += delay;
		}

		// Pre-calculate the animation duration if possible
		if (!hasInfiniteDelay && frameCount > 0)
		{
			mAnimationDuration = mFrameStartTime[frameCount - 1] + mFrameDuration[frameCount - 1];
		}

		// This flag byte is always read. The timeline bounds default to the base bounds when the
		// stream has none.
		boolean hasTimeline = (in.read() == 1);

		if (ResourceIDs.ANIMATION_TIMELINE_USED.booleanValue())
		{
			mTimelineX = mX;
			mTimelineY = mY;
			mTimelineWidth = mWidth;
			mTimelineHeight = mHeight;

			if (hasTimeline)
			{
				if (isByteCoordinates)
				{
					mTimelineX = in.readByte();
					mTimelineY = in.readByte();
					mTimelineWidth = in.read();
					mTimelineHeight = in.read();
				}
				else
				{
					mTimelineX = in.readShort();
					mTimelineY = in.readShort();
					mTimelineWidth = in.readShort();
					mTimelineHeight = in.readShort();
				}

				mTimeline = new TimelineChannel[6];

				// Load all channels
				for (int channel = 0; channel < 6; channel++)
				{
					// The duration is already final here because every delay has been read.
					mTimeline[channel] = new TimelineChannel(channel, getDuration());
					mTimeline[channel].load(in, isByteCoordinates);
				}
			}
		}


		// Now read in the frame data
		for (frameIndex = 0; frameIndex < frameCount; frameIndex++)
		{
			if (!isFrameReference(frameIndex))
			{
				// Parse frame data from the stream
				mFrame[frameIndex].loadFrameData(in, isByteCoordinates, imageTable);
			}
		}

		// Close the animation data stream
		in.close();

		// Now build the list of frame references
		if (frameCount > 1)
		{
			for (frameIndex = 0; frameIndex < frameCount; frameIndex++)
			{
				int refIndex = mFrameReference[frameIndex];
				
				if (isFrameReference(frameIndex))
				{
					// Share the frame that this entry refers to
					mFrame[frameIndex] = mFrame[refIndex];
				}
			}
		}
	}

	private void createEmptyAnimation()
	{
		// One static empty frame is shared by every animation built from null data.
		if (smEmptyFrame == null)
		{
			smEmptyFrame = new AnimationFrame[1];
			smEmptyFrame[0] = new AnimationFrame(true, this);
		}

		mFrame = smEmptyFrame;
		// An empty animation is a single frame starting at 0 with infinite duration. Its reference
		// value 0 is never consulted because the frame count is 1.
		mFrameDuration = MAX_DURATION_FOR_FRAME;
		mFrameReference = INT_ARRAY_SIZE_1;
		mFrameStartTime = INT_ARRAY_SIZE_1;
	}

	public boolean continuousNestedAnimations()
	{
		return mContinuousNestedAnimations;
	}

	/**
	 * Paints the animation at coordinates x,y at an appropriate frame based on the elapsedTime.
	 * @param g Graphics to draw onto
	 * @param x x-coordinate to draw animation at.
	 * @param y y-coordinate to draw animation at.
	 * @param elapsedTime How much time has elapsed since the beginning of the animation.
	 */
	public void doDraw(GraphicsGL g, int x, int y, float dx, float dy, int elapsedTime)
	{
		// elapsedTime must be >= 0. Otherwise the lookup returns -1 and the array index fails.
		int frameIndex = getFrameInTime(elapsedTime);
		int frameTimeOffset = elapsedTime;
		
		if (DavinciUtilities.ENABLE_NESTED_ANIMATIONS && !continuousNestedAnimations())
		{
			int startTime = getFrameStartTime(frameIndex);
			// When nested animations are not continuous, they restart with each frame. For
			// example, a frame starting at 100 drawn at 130 gets offset 30.
			frameTimeOffset = elapsedTime - startTime;
		}

		mFrame[frameIndex].doDraw(g, x, y, dx, dy, frameTimeOffset);
	}

	public void doDraw(GraphicsGL g, int x, int y, int elapsedTime)
	{
		doDraw(g, x, y, 1.0f, 1.0f, elapsedTime);
	}
	
	
	public void freeResources()
	{
	}
	
	public int getAlignment()
	{
		return mAlignment;
	}

	public int getDuration()
	{
		return mAnimationDuration;
	}

	public AnimationFrame getFrame(int frame)
	{
		return mFrame[frame];
	}
	
	public int getFrameColorModification(int frame)
	{
		if (!hasTimeline())
		{
			// Opaque mid-gray: no color modification
			return 0xFF808080;
		}
		
		int frameStartTime = getFrameStartTime(frame);
		// Channel 0 holds the color, sampled at the frame's start time.
		return getTimelineValue(0, frameStartTime,
			isLoopingPreferenced());

	}

	public int getFrameCount()
	{
		return mFrame.length;
	}

	public int getFrameDuration(int frame)
	{
		return mFrameDuration[frame];
	}

	public int getFrameInTime(int elapsedTime)
	{
		int count = mFrameDuration.length;
		// Scans backwards for the last frame that has started. With starts 0, 100 and 150, time
		// 120 gives frame 1 and time 1000 gives frame 2, with no wrapping.
		while (--count >= 0)
		{
			if (elapsedTime >= mFrameStartTime[count])
			{
				return count;
			}
		}

		if (Debugger.DEBUG)
		{
			System.err.println("getFrameInTime(): Invalid time? time = " + elapsedTime);
		}
		return -1;
	}

	public int getFrameStartTime(int frame)
	{
		return mFrameStartTime[frame];
	}
	
	public int getHeight()
	{
		return (ResourceIDs.ANIMATION_TIMELINE_USED.booleanValue() ? mTimelineHeight :
			mHeight);
	}

	public int getRID()
	{
		return mDebugRid;
	}

	public int getTimelineValue(int channel, int elapsedTime, boolean isLooping)
	{
		return (mTimeline[channel].getValue(elapsedTime, isLooping));
	}

	public int getWidth()
	{
		return (ResourceIDs.ANIMATION_TIMELINE_USED.booleanValue() ? mTimelineWidth : mWidth);
	}

	public int getWithoutTimelineHeight()
	{
		return mHeight;	
	}

	public int getWithoutTimelineWidth()
	{
		return mWidth;
	}

	public int getWithoutTimelineX()
	{
		return mX;	
	}

	public int getWithoutTimelineY()
	{
		return mY;
	}

	public int getX()
	{
		return (ResourceIDs.ANIMATION_TIMELINE_USED.booleanValue() ? mTimelineX : mX);
	}

	public int getY()
	{
		return (ResourceIDs.ANIMATION_TIMELINE_USED.booleanValue() ? mTimelineY : mY);
	}

	public boolean hasNestedAnimations(int frame)
	{
		return getFrame(frame).hasNestedAnimations();
	}

	public boolean hasTimeline()
	{
		if (ResourceIDs.ANIMATION_TIMELINE_USED.booleanValue() && mTimeline != null)
		{
			int channel = 6;
			while (--channel >= 0)
			{
				// The six channels always exist once loaded. A timeline counts only if some
				// channel has events.
				if (mTimeline[channel].getEventCount() > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isFrameReference(int index)
	{
		return (getFrameCount() > 1) && (mFrameReference[index] != 255);
	}

	public boolean isLoopingPreferenced()
	{
		return mLoopPreference;
	}

}
