package com.talriro.minigolfcommon.engine3D;

/**
 * Holds a view matrix, a projection matrix and six clip planes derived from both. The planes
 * change only when calculateFrustum runs, never through the setters alone.
 */
public class DC3DCamera {
	
	private float mPosX;
	private float mPosY;
	private float mPosZ;
	
	public float getCameraPosX() {
		return mPosX;
	}
	
	public float getCameraPosY() {
		return mPosY;
	}
	
	public float getCameraPosZ() {
		return mPosZ;
	}
	
	/**
	 * A null sphere, or one with radius zero or less, is never culled, so such objects are always
	 * drawn.
	 */
	public boolean BoundingSphereInFrustum(DC3DBoundingSphere boundingSphere)
	{
		if ( boundingSphere != null && boundingSphere.mRadius > 0 ) {
			return SphereInFrustum ( boundingSphere.mX,  boundingSphere.mY,  boundingSphere.mZ,  boundingSphere.mRadius );
		} else {
			return true;
		}
	}
	
	/**
	 * Scaling all four coefficients by the same length keeps the same plane. It also makes the
	 * plane equation return a true signed distance, which SphereInFrustum compares with the
	 * radius. A zero-length normal gives NaN or infinite coefficients.
	 */
	private void NormalizePlane(float frustum[][], int side)
	{
		// Here we calculate the magnitude of the normal to the plane (point A B C)
		// Remember that (A, B, C) is that same thing as the normal's (X, Y, Z).
		// To calculate magnitude you use the equation:  magnitude = sqrt( x^2 + y^2 + z^2)
		if ( side >= frustum.length )
		{
			System.out.println("BREAK HERE");
		}
		float magnitude = (float)Math.sqrt( frustum[side][0] * frustum[side][0] + 
									frustum[side][1] * frustum[side][1] + 
									frustum[side][2] * frustum[side][2] );

		// Then we divide the plane's values by it's magnitude.
		// This makes it easier to work with.
		frustum[side][0] /= magnitude;
		frustum[side][1] /= magnitude;
		frustum[side][2] /= magnitude;
		frustum[side][3] /= magnitude; 
	}

	/**
	 * This determines if a point is inside of the frustum
	 * @param x,y,z The point
	 * @return true if the point is inside of the frustum, otherwise false.
	 */
	public boolean PointInFrustum( float x, float y, float z )
	{
		for(int i = 0; i < 6; i++ )
		{
			// A point lying exactly on a plane counts as outside.
			if(mFrustum[i][0] * x + mFrustum[i][1] * y + mFrustum[i][2] * z + mFrustum[i][3] <= 0)
				return false;
		}

		return true;
	}

	/**
	 * This determines if a box is at least partly inside of our frustum by it's center and half sizes.
	 * @param x,y,z The center of the box
	 * @param sx,sy,sz The half sizes of the box
	 * @return false if all corners of the box are behind one side of the frustum, otherwise true.
	 */
	public boolean RectangleInFrustum(float x, float y, float z, float sx, float sy, float sz )
	{	
		// This test is conservative. The box is rejected only when all eight corners lie on or
		// behind one single plane, so a box outside near a frustum corner can still pass. The sign
		// of the half sizes does not matter, since swapping x - sx and x + sx tests the same
		// corners.
		for(int i = 0; i < 6; i++ )
		{
			if(mFrustum[i][0] * (x - sx) + mFrustum[i][1] * (y - sy) + mFrustum[i][2] * (z - sz) + mFrustum[i][3] > 0)
				continue;
			
            if( mFrustum[i][0] * (x + sx) + mFrustum[i][1] * (y - sy) + mFrustum[i][2] * (z - sz) + mFrustum[i][3] > 0)
               continue;
            
            if( mFrustum[i][0] * (x - sx) + mFrustum[i][1] * (y + sy) + mFrustum[i][2] * (z - sz) + mFrustum[i][3] > 0)
               continue;
            
            if( mFrustum[i][0] * (x + sx) + mFrustum[i][1] * (y + sy) + mFrustum[i][2] * (z - sz) + mFrustum[i][3] > 0)
               continue;
            
            if( mFrustum[i][0] * (x - sx) + mFrustum[i][1] * (y - sy) + mFrustum[i][2] * (z + sz) + mFrustum[i][3] > 0)
               continue;
            
            if( mFrustum[i][0] * (x + sx) + mFrustum[i][1] * (y - sy) + mFrustum[i][2] * (z + sz) + mFrustum[i][3] > 0)
               continue;
            
            if( mFrustum[i][0] * (x - sx) + mFrustum[i][1] * (y + sy) + mFrustum[i][2] * (z + sz) + mFrustum[i][3] > 0)
               continue;
            
            if( mFrustum[i][0] * (x + sx) + mFrustum[i][1] * (y + sy) + mFrustum[i][2] * (z + sz) + mFrustum[i][3] > 0)
               continue;
             
            return false;
		}

		return true;
	}

	/**
	 * This determines if a sphere is inside of our frustum by it's center and radius.
	 * @param x,y,z The center of the sphere
	 * @param radius The radius of the sphere
	 * @return true if the sphere is inside of the frustum, otherwise false.
	 */
	public boolean SphereInFrustum(float x, float y, float z, float radius)
	{	
		// Go through all the sides of the frustum
		for(int i = 0; i < 6; i++ )	
		{
			// Calculate the plane equation and check if the sphere is behind a side of the frustum
			float distance = mFrustum[i][0] * x + mFrustum[i][1] * y + mFrustum[i][2] * z + mFrustum[i][3];			
			// A sphere that touches a plane from outside, at exactly -radius, counts as culled.
			if(distance <= -radius)
				return false;
		}

		
		// The sphere was inside of the frustum!
		return true;
	}
	
	private static final int FRUSTUM_RIGHT = 0;
	private static final int FRUSTUM_LEFT = 1;
	private static final int FRUSTUM_BOTTOM = 2;
	private static final int FRUSTUM_TOP = 3;
	private static final int FRUSTUM_BACK = 4;
	private static final int FRUSTUM_FRONT = 5;
	/**
	 * Shared by every camera, so calculateFrustum must not run on two cameras at the same time.
	 */
	private static float[] smFrustumClipTmp = new float[16];
	/**
	 * Rows are indexed by the FRUSTUM_ constants. Each row holds A, B, C, D, and the inside is
	 * where Ax + By + Cz + D is positive.
	 */
	private float[][] mFrustum = new float[6][4];
	/**
	 * Call this after any change to either matrix and before culling. Storage is row-vector, so
	 * clip = camera * projection with element [row*4 + col], and a point's clip x, y, z, w come
	 * from columns 0 to 3. Each plane is w plus or minus one of those columns. For example, right
	 * is column 3 minus column 0, which is elements 3, 7, 11, 15 minus 0, 4, 8, 12.
	 */
	public void calculateFrustum() {
		
        // Multiply the camera matrix by the projection matrix to get the clip matrix.
        smFrustumClipTmp[0] =  (mCameraTransform[ 0] * mProjectionTransform[ 0] + mCameraTransform[ 1] * mProjectionTransform[ 4] + mCameraTransform[ 2] * mProjectionTransform[ 8] + mCameraTransform[ 3] * mProjectionTransform[12]); 
        smFrustumClipTmp[1] =  (mCameraTransform[ 0] * mProjectionTransform[ 1] + mCameraTransform[ 1] * mProjectionTransform[ 5] + mCameraTransform[ 2] * mProjectionTransform[ 9] + mCameraTransform[ 3] * mProjectionTransform[13]); 
        smFrustumClipTmp[2] =  (mCameraTransform[ 0] * mProjectionTransform[ 2] + mCameraTransform[ 1] * mProjectionTransform[ 6] + mCameraTransform[ 2] * mProjectionTransform[10] + mCameraTransform[ 3] * mProjectionTransform[14]); 
        smFrustumClipTmp[3] =  (mCameraTransform[ 0] * mProjectionTransform[ 3] + mCameraTransform[ 1] * mProjectionTransform[ 7] + mCameraTransform[ 2] * mProjectionTransform[11] + mCameraTransform[ 3] * mProjectionTransform[15]); 

        smFrustumClipTmp[4] =  (mCameraTransform[ 4] * mProjectionTransform[ 0] + mCameraTransform[ 5] * mProjectionTransform[ 4] + mCameraTransform[ 6] * mProjectionTransform[ 8] + mCameraTransform[ 7] * mProjectionTransform[12]); 
        smFrustumClipTmp[5] =  (mCameraTransform[ 4] * mProjectionTransform[ 1] + mCameraTransform[ 5] * mProjectionTransform[ 5] + mCameraTransform[ 6] * mProjectionTransform[ 9] + mCameraTransform[ 7] * mProjectionTransform[13]); 
        smFrustumClipTmp[6] =  (mCameraTransform[ 4] * mProjectionTransform[ 2] + mCameraTransform[ 5] * mProjectionTransform[ 6] + mCameraTransform[ 6] * mProjectionTransform[10] + mCameraTransform[ 7] * mProjectionTransform[14]); 
        smFrustumClipTmp[7] =  (mCameraTransform[ 4] * mProjectionTransform[ 3] + mCameraTransform[ 5] * mProjectionTransform[ 7] + mCameraTransform[ 6] * mProjectionTransform[11] + mCameraTransform[ 7] * mProjectionTransform[15]); 

        smFrustumClipTmp[8]  =  (mCameraTransform[ 8] * mProjectionTransform[ 0] + mCameraTransform[ 9] * mProjectionTransform[ 4] + mCameraTransform[10] * mProjectionTransform[ 8] + mCameraTransform[11] * mProjectionTransform[12]); 
        smFrustumClipTmp[9]  =  (mCameraTransform[ 8] * mProjectionTransform[ 1] + mCameraTransform[ 9] * mProjectionTransform[ 5] + mCameraTransform[10] * mProjectionTransform[ 9] + mCameraTransform[11] * mProjectionTransform[13]); 
        smFrustumClipTmp[10] =  (mCameraTransform[ 8] * mProjectionTransform[ 2] + mCameraTransform[ 9] * mProjectionTransform[ 6] + mCameraTransform[10] * mProjectionTransform[10] + mCameraTransform[11] * mProjectionTransform[14]); 
        smFrustumClipTmp[11] =  (mCameraTransform[ 8] * mProjectionTransform[ 3] + mCameraTransform[ 9] * mProjectionTransform[ 7] + mCameraTransform[10] * mProjectionTransform[11] + mCameraTransform[11] * mProjectionTransform[15]); 

        smFrustumClipTmp[12] =  (mCameraTransform[12] * mProjectionTransform[ 0] + mCameraTransform[13] * mProjectionTransform[ 4] + mCameraTransform[14] * mProjectionTransform[ 8] + mCameraTransform[15] * mProjectionTransform[12]); 
        smFrustumClipTmp[13] =  (mCameraTransform[12] * mProjectionTransform[ 1] + mCameraTransform[13] * mProjectionTransform[ 5] + mCameraTransform[14] * mProjectionTransform[ 9] + mCameraTransform[15] * mProjectionTransform[13]); 
        smFrustumClipTmp[14] =  (mCameraTransform[12] * mProjectionTransform[ 2] + mCameraTransform[13] * mProjectionTransform[ 6] + mCameraTransform[14] * mProjectionTransform[10] + mCameraTransform[15] * mProjectionTransform[14]); 
        smFrustumClipTmp[15] =  (mCameraTransform[12] * mProjectionTransform[ 3] + mCameraTransform[13] * mProjectionTransform[ 7] + mCameraTransform[14] * mProjectionTransform[11] + mCameraTransform[15] * mProjectionTransform[15]); 

        // This will extract the RIGHT side of the frustum
        mFrustum[FRUSTUM_RIGHT][0] = smFrustumClipTmp[3] - smFrustumClipTmp[0];
        mFrustum[FRUSTUM_RIGHT][1] = smFrustumClipTmp[7] - smFrustumClipTmp[4];
        mFrustum[FRUSTUM_RIGHT][2] = smFrustumClipTmp[11] - smFrustumClipTmp[8];
        mFrustum[FRUSTUM_RIGHT][3] = smFrustumClipTmp[15] - smFrustumClipTmp[12];

        // Now that we have a normal (A,B,C) and a distance (D) to the plane,
        // we want to normalize that normal and distance.

        // Normalize the RIGHT side
        NormalizePlane(mFrustum, FRUSTUM_RIGHT);

        // This will extract the LEFT side of the frustum
        mFrustum[FRUSTUM_LEFT][0] = smFrustumClipTmp[3] + smFrustumClipTmp[0];
        mFrustum[FRUSTUM_LEFT][1] = smFrustumClipTmp[7] + smFrustumClipTmp[4];
        mFrustum[FRUSTUM_LEFT][2] = smFrustumClipTmp[11] + smFrustumClipTmp[8];
        mFrustum[FRUSTUM_LEFT][3] = smFrustumClipTmp[15] + smFrustumClipTmp[12];

        // Normalize the LEFT side
        NormalizePlane(mFrustum, FRUSTUM_LEFT);

        // This will extract the BOTTOM side of the frustum
        mFrustum[FRUSTUM_BOTTOM][0] = smFrustumClipTmp[3] + smFrustumClipTmp[1];
        mFrustum[FRUSTUM_BOTTOM][1] = smFrustumClipTmp[7] + smFrustumClipTmp[5];
        mFrustum[FRUSTUM_BOTTOM][2] = smFrustumClipTmp[11] + smFrustumClipTmp[9];
        mFrustum[FRUSTUM_BOTTOM][3] = smFrustumClipTmp[15] + smFrustumClipTmp[13];

        // Normalize the BOTTOM side
        NormalizePlane(mFrustum, FRUSTUM_BOTTOM);

        // This will extract the TOP side of the frustum
        mFrustum[FRUSTUM_TOP][0] = smFrustumClipTmp[3] - smFrustumClipTmp[1];
        mFrustum[FRUSTUM_TOP][1] = smFrustumClipTmp[7] - smFrustumClipTmp[5];
        mFrustum[FRUSTUM_TOP][2] = smFrustumClipTmp[11] - smFrustumClipTmp[9];
        mFrustum[FRUSTUM_TOP][3] = smFrustumClipTmp[15] - smFrustumClipTmp[13];

        // Normalize the TOP side
        NormalizePlane(mFrustum, FRUSTUM_TOP);

        // This will extract the BACK side of the frustum
        mFrustum[FRUSTUM_BACK][0] = smFrustumClipTmp[3] - smFrustumClipTmp[2];
        mFrustum[FRUSTUM_BACK][1] = smFrustumClipTmp[7] - smFrustumClipTmp[6];
        mFrustum[FRUSTUM_BACK][2] = smFrustumClipTmp[11] - smFrustumClipTmp[10];
        mFrustum[FRUSTUM_BACK][3] = smFrustumClipTmp[15] - smFrustumClipTmp[14];

        // Normalize the BACK side
        NormalizePlane(mFrustum, FRUSTUM_BACK);

        // This will extract the FRONT side of the frustum
        mFrustum[FRUSTUM_FRONT][0] = smFrustumClipTmp[3] + smFrustumClipTmp[2];
        mFrustum[FRUSTUM_FRONT][1] = smFrustumClipTmp[7] + smFrustumClipTmp[6];
        mFrustum[FRUSTUM_FRONT][2] = smFrustumClipTmp[11] + smFrustumClipTmp[10];
        mFrustum[FRUSTUM_FRONT][3] = smFrustumClipTmp[15] + smFrustumClipTmp[14];

        // Normalize the FRONT side
        NormalizePlane(mFrustum, FRUSTUM_FRONT);
	}
	
	private float[] mCameraTransform = new float[16];
	
	/**
	 * Returns the live array, so writing into it changes this camera directly. The planes stay
	 * stale until calculateFrustum runs.
	 */
	public float[] getCameraTransform() {
		return mCameraTransform;
	}
	
	private float[] mProjectionTransform = new float[16];
	
	public float[] getProjectionTransform() {
		return mProjectionTransform;
	}
	
	/**
	 * lookX, lookY, lookZ is a direction, not a target point, and any non-zero length works since
	 * it is normalized. Up need not be unit length or perpendicular to the view, because the true
	 * up is rebuilt from side cross view.
	 */
	public void setCameraLookAt(float eyeX, float eyeY, float eyeZ, float lookX, float lookY, float lookZ,
			  					float upX, float upY, float upZ )
	{
	    float lengthInv;
	    float tx,ty,tz;
	    float sx,sy,sz;
	    float sideLengthSquared;
	    float ux,uy,uz;

	   this.mPosX = eyeX;
	   this.mPosY = eyeY;
	   this.mPosZ = eyeZ;

	    /* CREATE ROTATION MATRIX BASED ON SIDE,UP,VIEW VECTORS (our basis)  */

	    /* NORMALIZED VIEW DIRECTION */

	    lengthInv = 1.0f/(float)Math.sqrt(lookX*lookX + lookY*lookY + lookZ*lookZ);
	    tx = lookX * lengthInv; 
	    ty = lookY * lengthInv; 
	    tz = lookZ * lengthInv; 

	    /* CALCULATE CROSSPRODUCT OF VIEW & NEGATIVE UP to get SIDE */

	    sx = ty * (-upZ) - tz * (-upY);
	    sy = tz * (-upX) - tx * (-upZ);
	    sz = tx * (-upY) - ty * (-upX);

	    /* NOW WE NORMALIZE SIDE */
	    sideLengthSquared = sx*sx + sy*sy + sz*sz;
	    // An up vector parallel to the view direction makes the side vector zero and fills the
	    // matrix with NaN.
	    lengthInv = 1.0f/(float)Math.sqrt(sideLengthSquared);

	    sx *= lengthInv;
	    sy *= lengthInv;
	    sz *= lengthInv;

	    /* COLUMN ONE IS THE NEGATED SIDE */
	    mCameraTransform[ 0] = -sx;
	    mCameraTransform[ 4] = -sy;
	    mCameraTransform[ 8] = -sz;
	   /* ****** COMPUTE UP FROM SIDE CROSS VIEW ********/
	    ux = sy * tz - sz * ty;
	    uy = sz * tx - sx * tz;
	    uz = sx * ty - sy * tx;   

	    /* COLUMN TWO IS THE NEGATED UP */
	    mCameraTransform[ 1] = -ux;
	    mCameraTransform[ 5] = -uy;
	    mCameraTransform[ 9] = -uz;

	    /* COLUMN THREE IS THE NEGATED VIEW */
	    mCameraTransform[ 2] = -tx;
	    mCameraTransform[ 6] = -ty;
	    mCameraTransform[10] = -tz;

	    /* FINISH CREATION OF MATRIX */
	    mCameraTransform[ 3] = 0.0f;
	    mCameraTransform[ 7] = 0.0f;
	    mCameraTransform[11] = 0.0f;
	    // The columns hold negated axes, so minus each negated axis dotted with the eye equals
	    // plus that axis dotted with the eye. This moves the eye to the origin.
	    mCameraTransform[12] = (eyeX*sx + eyeY*sy + eyeZ*sz);
	    mCameraTransform[13] = (eyeX*ux + eyeY*uy + eyeZ*uz);
	    mCameraTransform[14] = (eyeX*tx + eyeY*ty + eyeZ*tz);
	    mCameraTransform[15] = 1.0f;
	    
	}
	
	/**
	 * Builds the same matrix as setCameraLookAt, but the view direction is the target minus the
	 * eye. An eye equal to the target gives NaN.
	 */
	public void setCameraLookTarget(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
										float upX, float upY, float upZ )
	{
	    float lengthInv;
	    float tx,ty,tz;
	    float sx,sy,sz;
	    float sideLengthSquared;
	    float ux,uy,uz;

	    this.mPosX = eyeX;
	    this.mPosY = eyeY;
	    this.mPosZ = eyeZ;

	    tx = centerX - eyeX;
	    ty = centerY - eyeY;
	    tz = centerZ - eyeZ;

	   /* CREATE ROTATION MATRIX BASED ON SIDE,UP,VIEW VECTORS (our basis)  */

	    /* NORMALIZED VIEW VECTOR POINTING FROM EYE TO LOOKAT POINT  */

	    lengthInv = 1.0f/(float)Math.sqrt(tx*tx + ty*ty + tz*tz);
	    tx *= lengthInv;  /* t vector component normalized */
	    ty *= lengthInv; 
	    tz *= lengthInv; 

	    /* CALCULATE CROSSPRODUCT OF VIEW & NEGATIVE UP to get SIDE */

	    sx = ty * (-upZ) - tz * (-upY);
	    sy = tz * (-upX) - tx * (-upZ);
	    sz = tx * (-upY) - ty * (-upX);

	    /* NOW WE NORMALIZE SIDE */
	    sideLengthSquared = sx*sx + sy*sy + sz*sz;
	    lengthInv = 1.0f/(float)Math.sqrt(sideLengthSquared);

	    sx *= lengthInv;
	    sy *= lengthInv;
	    sz *= lengthInv;

	    /* COLUMN ONE IS THE NEGATED SIDE */
	    mCameraTransform[ 0] = -sx;
	    mCameraTransform[ 4] = -sy;
	    mCameraTransform[ 8] = -sz;

	    /* ****** COMPUTE UP FROM SIDE CROSS VIEW ********/
	    ux = sy * tz - sz * ty;
	    uy = sz * tx - sx * tz;
	    uz = sx * ty - sy * tx;   

	    /* COLUMN TWO IS THE NEGATED UP */
	    mCameraTransform[ 1] = -ux;
	    mCameraTransform[ 5] = -uy;
	    mCameraTransform[ 9] = -uz;

	    /* COLUMN THREE IS THE NEGATED VIEW */
	    mCameraTransform[ 2] = -tx;
	    mCameraTransform[ 6] = -ty;
	    mCameraTransform[10] = -tz;

	    /* FINISH CREATION OF MATRIX */
	    mCameraTransform[ 3] = 0.0f;
	    mCameraTransform[ 7] = 0.0f;
	    mCameraTransform[11] = 0.0f;
	    mCameraTransform[12] = (eyeX*sx + eyeY*sy + eyeZ*sz);
	    mCameraTransform[13] = (eyeX*ux + eyeY*uy + eyeZ*uz);
	    mCameraTransform[14] = (eyeX*tx + eyeY*ty + eyeZ*tz);
	    mCameraTransform[15] = 1.0f;
	    
	}
	
	/**
	 * size is the full view height and aspect * size is the full width. For example, size 10 and
	 * aspect 1.5 give [0] = 2/15 and [5] = 0.2. A farClip equal to nearClip divides by zero.
	 */
	public void setParallelProjection(float size, float aspect, float nearClip, float farClip)
	{	
	    mProjectionTransform[0] = 2.0f / (aspect * size);
	    mProjectionTransform[1] = 0.0f;
	    mProjectionTransform[2] = 0.0f;
	    mProjectionTransform[3] = 0.0f;
	    mProjectionTransform[4] = 0.0f;
	    mProjectionTransform[5] = 2.0f / size;
	    mProjectionTransform[6] = 0.0f;
	    mProjectionTransform[7] = 0.0f;
	    mProjectionTransform[8] = 0.0f;
	    mProjectionTransform[9] = 0.0f;
	    mProjectionTransform[10] = -2.0f / (farClip - nearClip);
	    mProjectionTransform[11] = 0.0f;
	    mProjectionTransform[12] = 0.0f;
	    mProjectionTransform[13] = 0.0f;
	    mProjectionTransform[14] = -(farClip + nearClip) / (farClip - nearClip);
	    mProjectionTransform[15] = 1.0f;
	}
	
	
	/**
	 * fovy is the full vertical angle in degrees. For fovy 90 the half-angle tangent is 1, so [5]
	 * = 1, and with aspect 4/3, [0] = 0.75. A zFar equal to zNear divides by zero.
	 */
	public void setPerspectiveProjection(float fovy, float aspect, float zNear, float zFar)
	{
	    float tangent = (float)Math.tan(0.008726646f * fovy);   // tangent of half fovY (degrees to radians, halved)

	    mProjectionTransform[0] = 1.0f / (aspect * tangent);
	    mProjectionTransform[1] = 0.0f;
	    mProjectionTransform[2] = 0.0f;
	    mProjectionTransform[3] = 0.0f;
	    mProjectionTransform[4] = 0.0f;
	    mProjectionTransform[5] = 1.0f / tangent;
	    mProjectionTransform[6] = 0.0f;
	    mProjectionTransform[7] = 0.0f;
	    mProjectionTransform[8] = 0.0f;
	    mProjectionTransform[9] = 0.0f;
	    mProjectionTransform[10] = -(zFar + zNear) / (zFar - zNear);
	    // Copies minus view-space z into clip w, which produces the perspective divide.
	    mProjectionTransform[11] = -1.0f;
	    mProjectionTransform[12] = 0.0f;
	    mProjectionTransform[13] = 0.0f;
	    // With zNear 0 this term is zero and every depth maps to 1 after the divide, so zNear must
	    // be positive.
	    mProjectionTransform[14] = -2.0f * zFar * zNear / (zFar - zNear);
	    mProjectionTransform[15] = 0.0f;
	    
	}

	
	/**
	 * Copies exactly 16 floats, and a shorter array throws ArrayIndexOutOfBoundsException. The
	 * stored position is left unchanged, so getCameraPosX and the other getters may no longer
	 * match the matrix.
	 */
	public void setCameraTransform(float[] transformMatrix) {
		System.arraycopy(transformMatrix, 0, mCameraTransform, 0, 16);
	}

	public void setProjectionTransform(float[] transformMatrix) {
		System.arraycopy(transformMatrix, 0, mProjectionTransform, 0, 16);
	}
	
	/**
	 * Copies the view matrix, position and planes, but not the projection. The copied planes
	 * reflect the source's projection until calculateFrustum runs on this camera.
	 */
	public void setFromCamera(DC3DCamera camera)
	{
		setCameraTransform ( camera.getCameraTransform() );
		mPosX = camera.getCameraPosX();
		mPosY = camera.getCameraPosY();
		mPosZ = camera.getCameraPosZ();
		
		// copy the frustum data
		for ( int i = 0 ; i < 6 ; i++ ) 
		{
			for ( int j = 0 ; j < 4 ; j++ )
			{
				mFrustum[i][j] = camera.mFrustum[i][j];
			}
		}
	}
}
