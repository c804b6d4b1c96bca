/*
 * Spawns sparks in a 20-by-20 square around the shared origin; they rise straight up and spiral
 * outward around their spawn point while fading. update only sets the emission rate from mEnabled
 * and defers to the base update. updateParticle advances one particle per call.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemHoleSparks extends ParticleSystem{

	public ParticleSystemHoleSparks(DC3DSceneManager sceneManager, DC3DMesh shape) {
		super(sceneManager, shape, 40, -1, -1);
	}

	@Override
	protected void initialize(int i) {				
		Particle particle = mParticles[i];
		particle.mCurrentLifeTime = (int) getRandom(3000, 3000);
		particle.originX = smOriginX + getRandom(-10.0f, 10.0f);
		particle.originY = smOriginY + getRandom(-0.0f, 0.0f);
		particle.originZ = smOriginZ + getRandom(-10.0f, 10.0f);
		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;
		float yaw = getRandom(0.0f, 1.0f);
		// With pitch zero, the second rotation leaves (0,1,0) unchanged, so every spark moves
		// straight up at 0.015 per time unit and yaw has no visible effect.
		float pitch = getRandom(-0.0f, 0.0f);
		mTransform.setIdentity();
		mTransform.postRotate(yaw, 0.0f, 1.0f, 0.0f);
		mVec.set(-0.0f, 0.0f, -1.0f, 1.0f);
		mTransform.transform(mVec);
		mTransform.setIdentity();
		mTransform.postRotate(pitch, mVec.x, mVec.y, mVec.z);
		mVec.set(0.0f, 1.0f, 0.0f, 1.0f);
		mTransform.transform(mVec);
		float vecX = mVec.x;
		float vecY = mVec.y;
		float vecZ = mVec.z;		
		// Normalize direction vector
		float len = 1.0f / (float) Math.sqrt(vecX * vecX + vecY * vecY + vecZ * vecZ);
		float velocity = getRandom(0.015f, 0.015f);

		particle.mVelocityX = vecX * len * velocity;
		particle.mVelocityY = vecY * len * velocity;
		particle.mVelocityZ = vecZ * len * velocity;
		
		particle.mScaleX = particle.mScaleY = getRandom(1.5f, 1.5f);
		// Set colour
		particle.mColorR = getRandom(1f, 1f);
		particle.mColorG = getRandom(1f, 1f);
		particle.mColorB = getRandom(0.0f, 0.0f);	
		particle.mAlpha = getRandom(1.0f, 1.0f);
	}

	@Override
	public void update(int elapsedTime) {
		if(mEnabled) {
			mEmissionRate = 8;
		}
		else {
			mEmissionRate = 0;
		}
		super.update(elapsedTime);
	}

	@Override
	protected void updateParticle(int elapsedTime, int index) {				
		// Only the Y step lasts, because the spiral below reassigns X and Z.
		mParticles[index].mX += mParticles[index].mVelocityX * elapsedTime;
		mParticles[index].mY += mParticles[index].mVelocityY * elapsedTime;
		mParticles[index].mZ += mParticles[index].mVelocityZ * elapsedTime;			
		// Spiral outwards around the origin as the particle ages
		float timeNegFactor = (mParticles[index].mCurrentLifeTime) * 0.01f; 
		float distFactor = 0.0003f * (mParticles[index].mTotalLifeTime - mParticles[index].mCurrentLifeTime);		
		mParticles[index].mX = mParticles[index].originX + (float) Math.cos(timeNegFactor) * 5 * distFactor;
		mParticles[index].mZ = mParticles[index].originZ + (float) Math.sin(timeNegFactor) * 5 * distFactor;			
		mParticles[index].mAlpha += -0.0003f * elapsedTime;
		// Alpha drops 0.0003 per unit and is clamped to 0..1, so from 1 it reaches 0.1 after 3000
		// units.
		mParticles[index].mAlpha = Math.min(1, Math.max(0, mParticles[index].mAlpha));
		mParticles[index].mCurrentLifeTime -= elapsedTime;	
	}
}
