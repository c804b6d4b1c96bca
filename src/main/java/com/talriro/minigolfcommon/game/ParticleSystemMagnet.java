/*
 * Emits white quads on the far side of a magnet, which drift horizontally toward it while fading
 * in. The rotation code fixed at construction picks both the side the particles start on and their
 * travel axis. updateParticle moves each particle and raises its alpha, and update sets a rate of
 * 10 while mEnabled is true.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemMagnet extends ParticleSystem {
	/**
	 * Rotation code in 0–3, read by the switch in initialize.
	 */
	private int mRotation;
	
	public ParticleSystemMagnet(DC3DSceneManager sceneManager, DC3DMesh mesh, int rotation) {
		super(sceneManager, mesh, 20, -1, -1);
	
		mRotation = rotation;
	}

	protected void initialize(int index) {
		int lifeMin = 2000;
		int lifeMax = 2000;

		float velocityMin = 0.016f;
		float velocityMax = 0.011f;
		
		float scaleMinX = 4.0f;
		float scaleMinY = 4.0f;
		
		float scaleMaxX = 4.0f;
		float scaleMaxY = 4.0f;

		Particle particle = mParticles[index];

		particle.mCurrentLifeTime = (int)getRandom(lifeMin, lifeMax);

		// Height is 4–6 above the origin and stays fixed because vy is 0.
		particle.originY = smOriginY + getRandom(4.0f, 6.0f);
			
		// particles start on the far side and drift towards the magnet
		float xDir = 0.0f;
		float zDir = 0.0f;
		// Each case starts the particle 28 units away along one axis, with ±4 spread across it,
		// and points the direction back toward the origin. Any other rotation value sets no
		// direction and leaves originX and originZ as they were on the particle.
		switch (mRotation) {
			case 0:
				xDir = -1.0f;
				particle.originX = smOriginX + getRandom(-0.5f, 0.5f) + 28.0f;
				particle.originZ = smOriginZ + getRandom(-4, 4);
				break;
			case 2:
				xDir = 1.0f;
				particle.originX = smOriginX + getRandom(-0.5f, 0.5f) - 28.0f;
				particle.originZ = smOriginZ + getRandom(-4,4);
				break;
			case 1:
				zDir = 1.0f;
				particle.originX = smOriginX + getRandom(-4,4);
				particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f) - 28.0f;
				break;
			case 3:
				zDir = -1.0f;
				particle.originX = smOriginX + getRandom(-4,4);
				particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f) + 28.0f;
				break;
		}
		
		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		float vx = xDir;
		float vy = 0.0f;
		float vz = zDir;
		// The speed is drawn from the range 0.011–0.016 per ms. At 0.016 per ms, a particle covers
		// 32 units in its 2000 ms life.
		float vel = getRandom(velocityMin, velocityMax);


		particle.mVelocityX = vx * vel;
		particle.mVelocityY = vy * vel;
		particle.mVelocityZ = vz * vel;

		float randomScaleX = getRandom(scaleMinX, scaleMaxX);
		float randomScaleY = getRandom(scaleMinY, scaleMaxY);

		particle.mScaleX = randomScaleX;
		particle.mScaleY = randomScaleY;

		particle.mColorR = getRandom(1.0f, 1.0f);
		particle.mColorG = getRandom(1.0f, 1.0f);
		particle.mColorB = getRandom(1.0f, 1.0f);

		// Starts fully transparent, so the particle fades in rather than popping into view.
		particle.mAlpha = getRandom(0.0f, 0.0f);
	}
	

	public void update(int timeMS) {
		if (mEnabled) {
			mEmissionRate = 10.0f;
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
		
		// Alpha rises by 0.0005 per ms and reaches 1.0 at exactly 2000 ms, which is the particle's
		// full lifetime.
		particle.mAlpha += 0.0005f * timeMS;
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));

		particle.mCurrentLifeTime = particle.mCurrentLifeTime - timeMS;
	}

}
