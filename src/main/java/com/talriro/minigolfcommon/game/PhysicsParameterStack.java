/*
 * Decodes values copied from the native physics parameter stack. reset fetches a fresh copy and
 * rewinds the read position, the pop methods read in order and advance, and the read methods
 * access any offset directly.
 */
package com.talriro.minigolfcommon.game;

public class PhysicsParameterStack {
	private byte[] mData;
	private int mStackPointer;
	
	public PhysicsParameterStack()
	{
		mData = new byte[1];
	}
	
	public byte popByte()
	{
		return mData[mStackPointer++];
	}
	
	public float popFloat()
	{
		mStackPointer += 4;
		return readFloat(mStackPointer - 4);
	}
	
	public int popInt() 	
	{
		mStackPointer += 4;
		return readInt(mStackPointer - 4);
	}
	
	public byte readByte(int i)
	{
		return mData[i];
	}
	
	public float readFloat(int i)
	{
		// Bytes are little-endian, and & 0xFF stops sign extension. For example, the bytes 00 00
		// 80 3F give the bits 0x3F800000, which is 1.0f.
		return Float.intBitsToFloat(	(mData[i+0] & 0xFF)
									|	((mData[i+1] & 0xFF) << 8)
									|	((mData[i+2] & 0xFF) << 16)
									|	((mData[i+3] & 0xFF) << 24));
	}
	
	public int readInt(int i) 	
	{
		return (		(mData[i+0] & 0xFF)
					|	((mData[i+1] & 0xFF) << 8)
					|	((mData[i+2] & 0xFF) << 16)
					|	((mData[i+3] & 0xFF) << 24));
	}
	
	public void reset()
	{
		// The buffer only ever grows. Bytes past the current stack size may be left over from an
		// earlier, larger copy.
		if (PhysicsAPI.getParameterStackSize() > mData.length)
			mData = new byte[PhysicsAPI.getParameterStackSize()];
		
		PhysicsAPI.getParameterStack(mData);
		
		mStackPointer = 0;
	}
}
