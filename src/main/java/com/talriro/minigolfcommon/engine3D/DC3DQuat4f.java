package com.talriro.minigolfcommon.engine3D;

import java.util.Vector;

/**
 * Rotation quaternion (x, y, z, w) built from an angle and an axis, with a per-thread pool of
 * temporaries.
 */
public class DC3DQuat4f
{
	public float x;
	public float y;
	public float z;
	public float w = 1.0f;

	/**
	 * Sets the unit quaternion (axis * sin(angle/2), cos(angle/2)). The axis need not be unit
	 * length; a zero axis gives the identity.
	 * @param angle Angle in degrees
	 */
	public void setAngleAxis(float angle, float ax, float ay, float az)
	{
		float length = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		if (length == 0f)
		{
			x = y = z = 0f;
			w = 1.0f;
			return;
		}
		double half = Math.toRadians(angle) * 0.5;
		float s = (float)Math.sin(half) / length;
		x = ax * s;
		y = ay * s;
		z = az * s;
		w = (float)Math.cos(half);
	}

	public static class TempQuatPool
	{
		/**
		 * Each thread has its own free and used lists, so a quaternion is only recycled on the
		 * thread that releases it.
		 */
		private static ThreadLocal<Vector<DC3DQuat4f>> freeList = new ThreadLocal<Vector<DC3DQuat4f>>()
		  {
			protected synchronized Vector<DC3DQuat4f> initialValue()
			{
				return new Vector<DC3DQuat4f>(2);
			}
		  };

		private static ThreadLocal<Vector<DC3DQuat4f>> usedList = new ThreadLocal<Vector<DC3DQuat4f>>()
		  {
			protected synchronized Vector<DC3DQuat4f> initialValue()
			{
				return new Vector<DC3DQuat4f>(2);
			}
		  };

		/**
		 * A recycled quaternion keeps the values it held when released.
		 */
		public static DC3DQuat4f get()
		{
			DC3DQuat4f ret;
			Vector<DC3DQuat4f> freeList = TempQuatPool.freeList.get();
			if (freeList.size() != 0)
			{
				int lastPos = freeList.size() - 1;
				ret = freeList.lastElement();
				freeList.remove(lastPos);
			}
			else
			{
				ret = new DC3DQuat4f();
			}

			usedList.get().add(ret);
			return ret;
		}

		public static void release(DC3DQuat4f quat)
		{
			usedList.get().remove(quat);
			freeList.get().add(quat);
		}
	}
}
