/*
 * Emits sparks that spray from near the origin in random tilted directions, then fall, shrink and
 * fade. initialize builds each spark's direction from two chained rotations in the shared scratch
 * transform and vector, then normalises it and scales it by a random speed. updateParticle applies
 * gravity and integrates position over the elapsed milliseconds. update sets a rate of 30 while
 * mEnabled is true and 0 otherwise, before the base update runs.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemLaserSparks extends ParticleSystem {

	public ParticleSystemLaserSparks(DC3DSceneManager sceneManager, DC3DMesh mesh) {
		super(sceneManager, mesh, 40, -1, -1);
	}

	protected int getEffect() {
		return 7;
	}

	protected void initialize(int index) {
		int lifeMin = 1200;
		int lifeMax = 1200;

		float velocityMin = 0.01f;
		float velocityMax = 0.02f;
		
		float scaleMin = 2.0f;
		float scaleMax = 2.0f;

		Particle particle = mParticles[index];

		particle.mCurrentLifeTime = (int)getRandom(lifeMin, lifeMax);

		// Spawn point is jittered by ±1 on X and Z and by ±0.5 on Y around the shared origin.
		particle.originX = smOriginX + getRandom(-1, 1);
		particle.originY = smOriginY + getRandom(-0.5f, 0.5f);
		particle.originZ = smOriginZ + getRandom(-1, 1);

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		// The first rotation spins (0,0,-1) about Y to get a horizontal axis. The second rotation
		// turns the up vector about that axis. The order matters because the second rotation reads
		// the axis that the first one left in mVec.
		float yRotAngle = getRandom(0.0f, 1.0f);
		float zRotAngle = getRandom(-1.0f, 1.0f);
		
		mTransform.setIdentity();
		mTransform.postRotate(yRotAngle, 0, 1, 0);
		mVec.set(-0.0f, 0.0f, -1.0f, 1.0f);
		mTransform.transform(mVec);
		
		mTransform.setIdentity();
		mTransform.postRotate(zRotAngle, mVec.x, mVec.y, mVec.z);
		mVec.set(0.0f, 1.0f, 0.0f, 1.0f);
		mTransform.transform(mVec);
		
		float vx = mVec.x;
		float vy = mVec.y;
		float vz = mVec.z;
		
		// Rotations keep the vector at unit length, but normalising guarantees that vel alone sets
		// the speed, here 0.01–0.02 per ms.
		float oolen = 1.0f / (float)Math.sqrt(vx*vx+vy*vy+vz*vz);
		
		float vel = getRandom(velocityMin, velocityMax);

		particle.mVelocityX = vx * oolen * vel;
		particle.mVelocityY = vy * oolen * vel;
		particle.mVelocityZ = vz * oolen * vel;

		// scale all dimensions equally relative to largest scale
		float randomScale = getRandom(scaleMin, scaleMax);

		particle.mScaleX = randomScale;
		particle.mScaleY = randomScale;

		particle.mColorR = getRandom(0.8f, 0.9f);
		particle.mColorG = getRandom(0.0f, 0.0f);
		particle.mColorB = getRandom(1.0f, 1.0f);

		particle.mAlpha = getRandom(1.0f, 1.0f);
	}
	
	public void update(int timeMS) {
		if (mEnabled) {
			mEmissionRate = 30.0f;
		} else {
			mEmissionRate = 0.0f;
		}
			
		super.update(timeMS);
	}

	protected void updateParticle(int timeMS, int index) {
		Particle particle = mParticles[index];

		// Gravity is subtracted from Y velocity per ms. Over the 1200 ms life, it lowers vertical
		// speed by 0.012.
		float gravity = 1.0000003e-05f;
		particle.mVelocityY += -gravity * timeMS;

		particle.mX += particle.mVelocityX * timeMS;
		particle.mY += particle.mVelocityY * timeMS;
		particle.mZ += particle.mVelocityZ * timeMS;

		// Size shrinks by 0.0004 per ms, from 2 down to 1.52 at 1200 ms, and the clamp stops it
		// going negative.
		float growthAmount = -0.00040000002f;
		float growthRate = timeMS * growthAmount;

		particle.mScaleX += growthRate;
		particle.mScaleY += growthRate;

		particle.mScaleX = Math.max(0.0f, particle.mScaleX);
		particle.mScaleY = Math.max(0.0f, particle.mScaleY);
		
		// Green reaches 0.84 by 1200 ms. Alpha only drops to 0.88, so sparks are still fairly
		// opaque when their life ends.
		particle.mColorG += 0.00070000003f * timeMS;
		particle.mColorG = Math.min(1.0f, Math.max(0.0f, particle.mColorG));
		
		particle.mAlpha += -0.0001f * timeMS;
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));
		
		particle.mCurrentLifeTime = particle.mCurrentLifeTime - timeMS;
	}
}
