/*
 * Shared float constants for the 3D engine: a small tolerance, multiples of pi, a degree-to-radian
 * factor, and unit axis and origin vectors built once as static instances.
 */
package com.talriro.minigolfcommon.engine3D;

public class DC3DDefs {
	
	public static final float EPSILON = 0.00001f;
	
	public static final float HALF_PI = 1.5707964f;
	public static final float PI = 3.1415927f;
	public static final float TWO_PI = 6.2831855f;
	public static final float INV_256 = 1 / 256.0f;
	
	public static final float DEG2RAD = 0.017453292f;
	
	// Primitive vectors
	public static final DC3DVec4f X_AXIS = new DC3DVec4f(1,0,0,0);
	public static final DC3DVec4f Y_AXIS = new DC3DVec4f(0,1,0,0);
	public static final DC3DVec4f Z_AXIS = new DC3DVec4f(0,0,1,0);
	/**
	 * The fourth component is 1 here but 0 on the axes, the usual homogeneous split between a
	 * point and a direction.
	 */
	public static final DC3DVec4f ORIGIN = new DC3DVec4f(0,0,0,1);
	
}
