/*
 * Throws one puff of eight dust particles from around the origin: initialize() builds a random
 * direction with the shared scratch transform and vector, updateParticle() moves, grows, turns and
 * fades each one, and the base render() draws them with the default effect. Emission stops after
 * eight until restartCounters() clears the base count.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemDustCloud extends ParticleSystem
{
	public ParticleSystemDustCloud(DC3DSceneManager pSceneManager, DC3DMesh pMesh)
	{
		// At 100 per second a 16 ms update adds 1.6, so emissions go 1, 2, 2, 1, 2 and the eight
		// slots fill in about five frames.
		super(pSceneManager, pMesh, 8, -1, 8);
	}

	protected void initialize(int pIndex)
	{
		Particle particle = mParticles[pIndex];
			
		particle.mCurrentLifeTime = (int)getRandom(3000, 3000);

		particle.originX = smOriginX + getRandom(-0.5f, 0.5f);
		particle.originY = smOriginY + getRandom(-0.5f, 0.5f);
		particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f);

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		// get rotation directions from direction of event source

		final float angleY = getRandom(0, 1);
		final float angleX = getRandom(-0.16666667f, 0.16666667f);

		float eventSourceToCloudDir_X;
		float eventSourceToCloudDir_Y;
		float eventSourceToCloudDir_Z;

		// Each rotation starts from identity so nothing from an earlier call carries over; this
		// pass spins (0, 0.707, -0.707) about (0, 0.707, 0.707) by angleY, giving an axis at right
		// angles to the main direction.
		mTransform.setIdentity();
		mTransform.postRotate(angleY, 0.0f, 0.70710677f, 0.70710677f);
		mVec.set(-0.0f, 0.70710677f, -0.70710677f, 1);
		mTransform.transform(mVec);
		mTransform.setIdentity();
		// Tilts the main direction (0, 0.707, 0.707) about that axis by angleX, up to 1/6 either
		// way.
		mTransform.postRotate(angleX, mVec.x, mVec.y, mVec.z);

		mVec.set(0.0f, 0.70710677f, 0.70710677f, 1);
		mTransform.transform(mVec);

		eventSourceToCloudDir_X = mVec.x;
		eventSourceToCloudDir_Y = mVec.y;
		eventSourceToCloudDir_Z = mVec.z;

		// normalize 'direction'
		float length = (float)Math.sqrt(eventSourceToCloudDir_X * eventSourceToCloudDir_X + eventSourceToCloudDir_Y * eventSourceToCloudDir_Y + eventSourceToCloudDir_Z * eventSourceToCloudDir_Z);
		// Dividing by the length makes the speed exactly the chosen velocity.
		float d = 1 / length;

		eventSourceToCloudDir_X *= d;
		eventSourceToCloudDir_Y *= d;
		eventSourceToCloudDir_Z *= d;

		// Per ms, so a particle drifts 6.25 to 12.5 units before alpha reaches 0 at 1250 ms.
		final float velocity = getRandom(0.005f, 0.01f);
		
		particle.mVelocityX = eventSourceToCloudDir_X * velocity;
		particle.mVelocityY = eventSourceToCloudDir_Y * velocity;
		particle.mVelocityZ = eventSourceToCloudDir_Z * velocity;

		float scale;
		particle.mScaleX = scale = getRandom(1.0f, 3.0f);
		particle.mScaleY = scale;

		particle.mRotation = getRandom(0, 6.2831855f);

		particle.mColorR = getRandom(0.9f, 0.9f);
		particle.mColorG = getRandom(1.0f, 1.0f);
		particle.mColorB = getRandom(0.8f, 0.8f);
		particle.mAlpha = getRandom(1.0f, 1.0f);
	}

	public void update(int delta)
	{
		if (mEnabled)
		{
			mEmissionRate = 100;
		}
		else
		{
			mEmissionRate = 0;
		}

		super.update(delta);
	}

	protected void updateParticle(int delta, int loop)
	{
		Particle particle = mParticles[loop];

		particle.mX += (particle.mVelocityX * delta);
		particle.mY += (particle.mVelocityY * delta);
		particle.mZ += (particle.mVelocityZ * delta);

		// Growing 0.008 per ms, a scale of 1 to 3 reaches 11 to 13 by the time alpha runs out.
		particle.mScaleX += (0.008f * delta);
		particle.mScaleY += (0.008f * delta);
		// Added per call, not scaled by delta.
		particle.mRotation += 0.00020000001f;
		if (particle.mRotation > 6.2831855f)
		{
			particle.mRotation -= 6.2831855f;
		}

		particle.mAlpha += (-0.0008f * delta);
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));

		particle.mCurrentLifeTime -= delta;
	}
}
