/*
 * Bursts golden quads outward from a tight point, spinning, shrinking and fading as they fly.
 * initialize picks a direction with two chained rotations in the shared scratch transform and
 * vector, and gives each quad a fixed speed, a size of 3–4 and a random starting angle.
 * updateParticle integrates position, shrinks the quad, advances its angle and fades it. update
 * sets a rate of 60 while mEnabled is true.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemPickupEffect extends ParticleSystem {

	public ParticleSystemPickupEffect(DC3DSceneManager sceneManager, DC3DMesh mesh) {
		super(sceneManager, mesh, 20, -1, 20);
	}

	protected void initialize(int index) {
		int lifeMin = 1000;
		int lifeMax = 1000;

		float velocityMin = 0.021f;
		float velocityMax = 0.021f;

		float scaleMin = 3.0f;
		float scaleMax = 4.0f;
		
		Particle particle = mParticles[index];

		particle.mCurrentLifeTime = (int)getRandom(lifeMin, lifeMax);

		// Jitter is only ±0.05, so every particle starts almost at the same point.
		particle.originX = smOriginX + getRandom(-0.05f, 0.05f);
		particle.originY = smOriginY + getRandom(-0.05f, 0.05f);
		particle.originZ = smOriginZ + getRandom(-0.05f, 0.05f);

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		// The direction is built the same way as the laser sparks: a heading about Y, then a tilt
		// of the up vector about that heading. The narrower tilt range keeps the burst closer to
		// vertical.
		float yRotAngle = getRandom(0.0f, 1.0f);
		float zRotAngle = getRandom(-0.2777778f, 0.2777778f);
		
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
		
		float oolen = 1.0f / (float)Math.sqrt(vx*vx+vy*vy+vz*vz);
		
		float vel = getRandom(velocityMin, velocityMax);

		particle.mVelocityX = vx * oolen * vel;
		particle.mVelocityY = vy * oolen * vel;
		particle.mVelocityZ = vz * oolen * vel;

		// scale all dimensions equally relative to largest scale
		float randomScale = getRandom(scaleMin, scaleMax);

		particle.mScaleX = randomScale;
		particle.mScaleY = randomScale;
		// The starting angle is random in 0 to 2π radians.
		particle.mRotation = getRandom(0.0f, 6.2831855f);
		particle.mColorR = getRandom(1.0f, 1.0f);
		particle.mColorG = getRandom(0.6f, 0.9f);
		particle.mColorB = getRandom(0, 0);

		particle.mAlpha = getRandom(1.0f, 1.0f);
	}
	
	public void update(int timeMS) {
		if (mEnabled) {
			mEmissionRate = 60.0f;
		} else {
			mEmissionRate = 0.0f;
		}
			
		super.update(timeMS);
	}

	protected void updateParticle(int timeMS, int index) {
		Particle particle = mParticles[index];

		particle.mX += particle.mVelocityX * timeMS;
		particle.mY += particle.mVelocityY * timeMS;
		particle.mZ += particle.mVelocityZ * timeMS;

		// Size shrinks by 0.001 per ms, so a quad that starts at 3–4 ends its 1000 ms life at 2–3.
		float growthRate = timeMS * -0.001f;
	
		particle.mScaleX += growthRate;
		particle.mScaleY += growthRate;

		particle.mScaleX = Math.max(0.0f, particle.mScaleX);
		particle.mScaleY = Math.max(0.0f, particle.mScaleY);
		
		// This step is per call, not per millisecond, so the spin speed depends on the frame rate.
		// Subtracting 2π keeps the angle within one turn.
		particle.mRotation += 0.0050000004f;
		if (particle.mRotation > 6.2831855f) {
			particle.mRotation -= 6.2831855f;
		}
		
		// Alpha falls by 0.0002 per ms, so a quad is still at 0.8 opacity when its 1000 ms life
		// ends.
		particle.mAlpha += -0.00020000001f * timeMS;
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));
		
		particle.mCurrentLifeTime = particle.mCurrentLifeTime - timeMS;
	}
}
