package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;

/*
 * Camera for looking and moving around the scene.
 */
public class LookAroundCamera
{
	// actual rotation of the camera
	float currentRotX = 0.0f;
	float lastRotX = 0.0f;

	// camera position
	private float mPosX = 0.0f, mPosY = 0.0f, mPosZ = 0.0f;
	// camera view target
	private float mViewX = 0.0f, mViewY = 500.0f, mViewZ = 250.0f;
	// camera top direction
	private float mUpX = 0.0f, mUpY = 0.0f, mUpZ = 1.0f;

	LookAroundCamera()
	{
	}

	/**
	 * Moves the position and the view target by the same offset, so the view direction stays the
	 * same. A negative speed moves backwards. The step reads the Utils.tmpVec fields that the
	 * normalize call fills in, so nothing may call Utils between them.
	 */
	void MoveCamera(float speed)
	{
		// Get the current view vector, get the vector direction and scale it by the passed in velocity
		Utils.normalize(mViewX - mPosX, mViewY - mPosY, mViewZ - mPosZ);
		mPosX += (Utils.tmpVecX) * speed;
		mPosY += (Utils.tmpVecY) * speed;
		mPosZ += (Utils.tmpVecZ) * speed;
		mViewX += (Utils.tmpVecX) * speed;
		mViewY += (Utils.tmpVecY) * speed;
		mViewZ += (Utils.tmpVecZ) * speed;
	}

	void PositionCamera( float posX, float posY, float posZ,
			float viewX, float viewY, float viewZ,
			float upX, float upY, float upZ)
	{
		mPosX = posX;
		mPosY = posY;
		mPosZ = posZ;
		mViewX = viewX;
		mViewY = viewY;
		mViewZ = viewZ;
		mUpX = upX;
		mUpY = upY;
		mUpZ = upZ;
	}

	/**
	 * Rotates the view target about the axis (x, y, z) through the camera position by angle
	 * radians; the position itself never moves. The matrix below is an exact rotation only when
	 * the axis has unit length.
	 */
	void RotateView(float angle, float x, float y, float z)
	{
		float vVector_X = mViewX - mPosX;
		float vVector_Y = mViewY - mPosY;
		float vVector_Z = mViewZ - mPosZ;

		float fCosTheta = (float)Math.cos(angle);
		float fSinTheta = (float)Math.sin(angle);

		// Find the new x position for the new rotated point
		float newX =  (fCosTheta + (1 - fCosTheta) * x * x) * vVector_X;
		newX += ((1 - fCosTheta) * x * y - z * fSinTheta) * vVector_Y;
		newX += ((1 - fCosTheta) * x * z + y * fSinTheta) * vVector_Z;

		// Find the new y position for the new rotated point
		float newY = ((1 - fCosTheta) * x * y + z * fSinTheta) * vVector_X;
		newY += (fCosTheta + (1 - fCosTheta) * y * y) * vVector_Y;
		newY += ((1 - fCosTheta) * y * z - x * fSinTheta) * vVector_Z;

		// Find the new z position for the new rotated point
		float newZ = ((1 - fCosTheta) * x * z - y * fSinTheta) * vVector_X;
		newZ += ((1 - fCosTheta) * y * z + x * fSinTheta) * vVector_Y;
		newZ += (fCosTheta + (1 - fCosTheta) * z * z) * vVector_Z;

		mViewX = mPosX + newX;
		mViewY = mPosY + newY;
		mViewZ = mPosZ + newZ;
	}

	void SetViewByMouse()
	{
		// rotate only when the pointer is away from the screen centre
		int centerX = GLRenderer._width >> 1;
		int centerY = GLRenderer._height >> 1;
		if (DCMinigolf3D.mMouseX != centerX || DCMinigolf3D.mMouseY != centerY)
		{
			// The pointer offset from the centre is scaled down to radians. For example, a pointer
			// 200 pixels right of centre gives deltaX = -0.05.
			float deltaX = (centerX - DCMinigolf3D.mMouseX) / 4000.0f;
			float deltaY = (centerY - DCMinigolf3D.mMouseY) / 4000.0f;

			// pitch around the axis perpendicular to the view and up vectors
			Utils.cross(mViewX - mPosX, mViewY - mPosY, mViewZ - mPosZ, mUpX, mUpY, mUpZ);
			Utils.normalize(Utils.tmpVecX, Utils.tmpVecY, Utils.tmpVecZ);

			// Pitch first, then yaw about the up vector. The up vector itself is never rotated
			// here.
			RotateView(deltaY, Utils.tmpVecX, Utils.tmpVecY, Utils.tmpVecZ);
			RotateView(deltaX, mUpX, mUpY, mUpZ);
		}
	}

	void setCamera( DC3DCamera pCamera) {
		pCamera.setCameraLookTarget(mPosX, mPosY, mPosZ, mViewX, mViewY, mViewZ, mUpX, mUpY, mUpZ);
	}
}
