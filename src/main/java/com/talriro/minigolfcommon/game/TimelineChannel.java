package com.talriro.minigolfcommon.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One of the six timeline channels of an animation (channel 0 is an ARGB colour). Only read when
 * ResourceIDs.ANIMATION_TIMELINE_USED is set. Stream: u8 event count, then per event a u16 time
 * in ms and a value (s32 for channel 0, else s8 with byte coordinates or s16).
 */
public class TimelineChannel
{
	private final int mChannel;
	private final int mDuration;
	private int[] mTime;
	private int[] mValue;

	public TimelineChannel(int channel, int duration)
	{
		mChannel = channel;
		mDuration = duration;
	}

	public void load(DataInputStream in, boolean byteCoordinates) throws IOException
	{
		int count = in.read();
		mTime = new int[count];
		mValue = new int[count];
		for (int i = 0; i < count; i++)
		{
			mTime[i] = in.readShort() & 0xFFFF;
			mValue[i] = (mChannel == 0 ? in.readInt() : (byteCoordinates ? in.readByte() : in.readShort()));
		}
	}

	public int getEventCount()
	{
		return mTime.length;
	}

	/**
	 * Value at the given time, interpolated between the surrounding events and held before the
	 * first and after the last one.
	 */
	public int getValue(int elapsedTime, boolean isLooping)
	{
		if (mTime.length == 0)
		{
			return (mChannel == 0 ? DavinciUtilities.NEUTRAL_COLOR : 0);
		}
		if (isLooping && mDuration != Integer.MAX_VALUE && mDuration > 0)
		{
			elapsedTime %= mDuration;
		}
		int i = 0;
		while (i < mTime.length - 1 && elapsedTime >= mTime[i + 1])
		{
			i++;
		}
		if (i == mTime.length - 1 || elapsedTime <= mTime[i])
		{
			return mValue[i];
		}
		int delta = elapsedTime - mTime[i];
		int total = mTime[i + 1] - mTime[i];
		return (mChannel == 0 ? DavinciUtilities.interpolateColor(mValue[i], mValue[i + 1], delta, total)
			: DavinciUtilities.interpolateValue(mValue[i], mValue[i + 1], delta, total));
	}
}
