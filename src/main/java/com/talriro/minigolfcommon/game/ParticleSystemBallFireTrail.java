/*
 * Emits a rising trail of fire-colored camera-facing particles at the point set by setOrigin():
 * update() turns the enabled flag into 10 per second, the base update ages live particles through
 * updateParticle() and fills free slots through initialize(), and the base render() draws them
 * with effect 7.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemBallFireTrail extends ParticleSystem
{
	public ParticleSystemBallFireTrail(DC3DSceneManager pSceneManager, DC3DMesh pMesh)
	{
		// Twelve slots fit the steady state: 10 per second times a 1200 ms life.
		super(pSceneManager, pMesh, 12);
	}

	protected int getEffect()
	{
		return 7;
	}

	protected void initialize(int pIndex)
	{
		Particle particle = mParticles[pIndex];
		
		particle.mCurrentLifeTime = (int)getRandom(1200.0f, 1200.0f);

		particle.originX = smOriginX + getRandom(-0.0f, 0.0f);
		particle.originY = smOriginY + getRandom(-0.0f, 0.0f) + 1.0f;
		particle.originZ = smOriginZ + getRandom(-0.0f, 0.0f);

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		// Per ms, so over its 1200 ms life a particle rises 2.4 to 3 units above a start already 1
		// unit over the origin.
		final float velocity = getRandom(0.002f, 0.0025f);

		particle.mVelocityX = 0.0f * velocity;
		particle.mVelocityY = 1.0f * velocity;
		particle.mVelocityZ = 0.0f * velocity;

		float scale;

		particle.mScaleX = scale = getRandom(4.0f, 5.0f);
		particle.mScaleY = scale;

		particle.mRotation = getRandom(0, 6.2831855f);

		particle.mColorR = getRandom(1.0f, 1.0f); // fire color (yellow-orange-red)
		particle.mColorG = getRandom(0.80f, 1.0f);
		particle.mColorB = getRandom(0.50f, 1.0f);
		particle.mAlpha = getRandom(1.0f, 1.0f);
	}

	public void update(int delta)
	{
		if (mEnabled)
		{
			mEmissionRate = 10;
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

		// Shrinking 0.0059 per ms takes a 4 to 5 scale to 0 after about 680 to 850 ms.
		particle.mScaleX = Math.max(0.0f, particle.mScaleX - (0.0059f * delta));
		particle.mScaleY = Math.max(0.0f, particle.mScaleY - (0.0059f * delta));
		particle.mRotation += (0.002f * delta);
		if (particle.mRotation > 6.2831855f)
		{
			particle.mRotation -= 6.2831855f;
		}
	
		// color changes
		particle.mColorG += (-0.0005f * delta); // just reduce value on green

		// Over 1200 ms green and blue each fall by 0.6, so the color drifts toward red; clamping
		// keeps channels in 0..1.
		particle.mColorG = Math.min(1.0f, Math.max(0.0f, particle.mColorG));

		particle.mColorB += (-0.0005f * delta); // just reduce value on blue

		particle.mColorB = Math.min(1.0f, Math.max(0.0f, particle.mColorB));

		// Fading slowly, alpha is still about 0.7 when the life ends.
		particle.mAlpha += (-0.00025f * delta);
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));
		
		particle.mCurrentLifeTime -= delta;
	}
}
