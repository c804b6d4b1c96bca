/*
 * A mutable four-component float vector whose arithmetic works in place, overwriting this vector's
 * fields instead of returning a new one. The nested pool hands out scratch instances per thread.
 * get takes an instance from the free list, or makes a new one, and records it in the used list.
 * release moves it back to the free list for reuse, so a caller must release each vector it gets
 * and stop using it afterwards.
 */
package com.talriro.minigolfcommon.engine3D;

import java.util.Vector;

public class DC3DVec4f 
{
	public float x;
	public float y;
	public float z;
	public float w;
	
	public DC3DVec4f()
	{
		
	}
	
	public DC3DVec4f(float initX, float initY, float initZ, float initW)
	{
		x = initX;
		y = initY;
		z = initZ;
		w = initW;
	}
	
	/**
	 * Utility constructor that does a deep copy of another DC3DVec4f
	 * @param vec
	 */
	public DC3DVec4f(DC3DVec4f vec)
	{
		x = vec.x;
		y = vec.y;
		z = vec.z;
		w = vec.w;
	}
	
	public final void set(DC3DVec4f vec)
	{
		x = vec.x;
		y = vec.y;
		z = vec.z;
		w = vec.w;
	}
	
	public final void set(float initX, float initY, float initZ, float initW)
	{
		x = initX;
		y = initY;
		z = initZ;
		w = initW;
	}
	
	// if the unit vectors of this rep are 
	// Xhat == {1, 0, 0}
	// Yhat == {0, 1, 0}
	// Zhat == {0, 0, 1}
	// calculate Zhat
	final void cross(DC3DVec4f vec1, DC3DVec4f vec2)
	{
		// thumb rule
		// i   j   k         i   j
		// a   b   c         a   b
		// d   e   f         d   e
		//
		// cross is now {b.f - c.e}i + {c.d - a.f}j + {a.e - b.d}k
		x = vec1.y * vec2.z - vec1.z * vec2.y;
		y = vec1.z * vec2.x - vec1.x * vec2.z;
		z = vec1.x * vec2.y - vec1.y * vec2.x;
		// Only x, y and z take part, so w is set to 0 whatever the inputs' w values are.
		w = 0;
	}
	
	final void debugPrint()
	{
		System.out.print("(" + x + ", " + y + ", " + z + ", " + w +")");
	}
	
	final float dot(DC3DVec4f vec)
	{
		return (x * vec.x + y * vec.y + z * vec.z + w * vec.w);
	}
	
	final float length()
	{
		// Unlike normalize, w is left out, so (3, 4, 0, 1) has length 5.
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	
	final void mul(float scaleFactor)
	{
		x *= scaleFactor;
		y *= scaleFactor;
		z *= scaleFactor;
		w *= scaleFactor;
	}
	
	final boolean normalize()
	{
		boolean ret = true;		
		float length2 = x * x + y * y + z * z  + w * w;
		// A squared length below 0.00001 (a length under about 0.0032) leaves the vector unchanged
		// and returns false, so there is no division by a value near zero.
		if (length2 < 0.00001f)
		{
			ret = false;
		}
		else
		{
			// Takes the reciprocal once and multiplies four times; for example (3, 0, 4, 0) has
			// length2 25 and factor 0.2, giving (0.6, 0, 0.8, 0).
			float length = 1.0f / (float)Math.sqrt(length2);
			x *= length;
			y *= length;
			z *= length;
			w *= length;
		}
		return ret;
	}
	
	final void add(DC3DVec4f vec)
	{
		x += vec.x;
		y += vec.y;
		z += vec.z;
		w += vec.w;
	}
	
	// result = vec1 - vec2;
	final void sub(DC3DVec4f vec1, DC3DVec4f vec2)
	{
		x = vec1.x - vec2.x;
		y = vec1.y - vec2.y;
		z = vec1.z - vec2.z;
		w = vec1.w - vec2.w;
	}
	
	final void sub(DC3DVec4f vec)
	{
		x -= vec.x;
		y -= vec.y;
		z -= vec.z;
		w -= vec.w;
	}
	
	public static class TempVectorPool
	{
		/**
		 * Each thread gets its own pair of lists on first access, so pooled vectors stay with the
		 * thread that got them.
		 */
		private static ThreadLocal<Vector<DC3DVec4f>> freeList = new ThreadLocal<Vector<DC3DVec4f>>()
		  {
			protected synchronized Vector<DC3DVec4f> initialValue()
			{
				return new Vector<DC3DVec4f>(2);
			}
		  };
	
		private static ThreadLocal<Vector<DC3DVec4f>> usedList = new ThreadLocal<Vector<DC3DVec4f>>()
		  {
			protected synchronized Vector<DC3DVec4f> initialValue()
			{
				return new Vector<DC3DVec4f>(2);
			}
		  };
		
		public static DC3DVec4f get()
		{
			DC3DVec4f ret;
			Vector<DC3DVec4f> freeList = TempVectorPool.freeList.get();
			if (freeList.size() != 0)
			{
				// Taking the last element means the removal shifts no other elements.
				int lastPos = freeList.size() - 1;
				ret = freeList.lastElement();
				freeList.remove(lastPos);
			}
			else
			{
				ret = new DC3DVec4f();
			}
			
			usedList.get().add(ret);
			return ret;
		}
		
		public static DC3DVec4f get(float initX, float initY, float initZ, float initW)
		{
			DC3DVec4f ret = get();
			ret.x = initX;
			ret.y = initY;
			ret.z = initZ;
			ret.w = initW;
			return ret;
		}
		
		public static DC3DVec4f get(DC3DVec4f vec)
		{
			DC3DVec4f ret = get();
			ret.x = vec.x;
			ret.y = vec.y;
			ret.z = vec.z;
			ret.w = vec.w;
			return ret;
		}
		
		public static void release(DC3DVec4f vec)
		{
			// Vector.remove matches by equals, which this class inherits from Object, so it
			// removes this exact instance.
			usedList.get().remove(vec);
			freeList.get().add(vec);
		}
	}
}
