/*
 * Computes a sphere enclosing a mesh. It runs each vertex through an optional 4x4 transform,
 * collects the axis-aligned bounds, and derives the centre and radius from that box.
 */
package com.talriro.minigolfcommon.engine3D;

public class DC3DBoundingSphere 
{
	private static final float DEG2RAD = 0.01745f;

	public float mX;
	public float mY;
	public float mZ;
	/**
	 * -1 marks a sphere that has not been calculated yet.
	 */
	public float mRadius = -1;

	public static void DrawSphere(float x, float y, float z, float radius) 
	{
	}

	public void calculateFromMesh(DC3DMesh aMesh, DC3DTransform aTransform) 
	{
		float[] vertices = aMesh.getVertices();

		float minx 	= Float.MAX_VALUE;
		float maxx 	= -Float.MAX_VALUE;
		float miny	= Float.MAX_VALUE;
		float maxy 	= -Float.MAX_VALUE;
		float minz	= Float.MAX_VALUE;
		float maxz 	= -Float.MAX_VALUE;

		// Vertices are packed as x, y, z triples, so getNumVertices()*3 floats are read.
		for (int i = 0; i < aMesh.getNumVertices() * 3; i += 3) 
		{
			float vx = vertices[i    ];
			float vy = vertices[i + 1];
			float vz = vertices[i + 2];

			if (aTransform != null) 
			{
				float[] m = aTransform.getMatrix();

				// The matrix is column-major with translation in elements 12 to 14; the w row is
				// not used.
				float tx = m[0] * vx + m[4] * vy + m[8]  * vz + m[12];
				float ty = m[1] * vx + m[5] * vy + m[9]  * vz + m[13];
				float tz = m[2] * vx + m[6] * vy + m[10] * vz + m[14];
				
				vx 	= tx;
				vy 	= ty;
				vz 	= tz;
			}

			minx 	= Math.min(vx, minx);
			maxx 	= Math.max(vx, maxx);

			miny 	= Math.min(vy, miny);
			maxy 	= Math.max(vy, maxy);

			minz 	= Math.min(vz, minz);
			maxz 	= Math.max(vz, maxz);
		}

		// The centre is the box midpoint. With no vertices the bounds keep their sentinels, so the
		// centre is 0 and the radius comes out as negative infinity.
		mX 			= (minx 	+ maxx) 	* 0.5f;
		mY 			= (miny 	+ maxy) 	* 0.5f;
		mZ 			= (minz 	+ maxz) 	* 0.5f;
		// The radius is half the box diagonal, e.g. sides 2, 4, 10 give about 5.48.
		mRadius 	= (float) Math.copySign(0.5 * Math.hypot(maxx - minx, Math.hypot(maxy - miny, maxz - minz)), maxx - minx);
	}
}
