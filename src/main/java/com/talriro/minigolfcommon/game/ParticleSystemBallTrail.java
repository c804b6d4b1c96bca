/*
 * Leaves a trail of fixed-size particles at the point given to setOrigin(), 12 per second while
 * enabled; updateParticle() only fades each one and counts down its 1200 ms life.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

public class ParticleSystemBallTrail extends ParticleSystem
{
	/**
	 * Hides the base field; getEnabled(), setEnabled() and update() here all read this one.
	 */
	protected boolean mEnabled;

	/**
	 * Static, so these hide the base instance fields and are shared by every instance: setOrigin()
	 * on one trail moves the emission point of all.
	 */
	private static float smOriginX;
	private static float smOriginY;
	private static float smOriginZ;
	private static final int PARTICLE_LIFE = 1200;

	public ParticleSystemBallTrail(DC3DSceneManager pSceneManager, DC3DMesh pMesh)
	{
		super(pSceneManager, pMesh, 30);
	}

	public boolean getEnabled()
	{
		return mEnabled;
	}

	protected void initialize(int pIndex)
	{
		Particle particle = mParticles[pIndex];

		particle.originX = smOriginX;
		particle.originY = smOriginY;
		particle.originZ = smOriginZ;

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		particle.mVelocityX = 0.0f;
		particle.mVelocityY = 0.001f;
		particle.mVelocityZ = 0.0f;

		particle.mScaleX = 2.6f;
		particle.mScaleY = 2.6f;

		particle.mAlpha = 1.0f;

		particle.mCurrentLifeTime = PARTICLE_LIFE;
	}

	public void setEnabled(boolean pEnabled)
	{
		mEnabled = pEnabled;
	}

	public void setOrigin(float pX, float pY, float pZ)
	{
		smOriginX = pX;
		smOriginY = pY;
		smOriginZ = pZ;
	}

	public void update(int delta)
	{
		if (mEnabled)
		{
			mEmissionRate = 12;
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

		// At 0.0007 per ms alpha is about 0.16 when the 1200 ms life ends; the double product is
		// narrowed back to float by the compound assignment.
		particle.mAlpha += (-0.0007 * delta);
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));

		particle.mCurrentLifeTime -= delta;
	}
}
