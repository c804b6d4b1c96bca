/*
 * Streams long flat particles along one of four horizontal directions chosen at construction:
 * update() turns the enabled flag into 10 per second, the base update emits through initialize()
 * and ages through updateParticle(), and this render() places each one as a fixed quad rather than
 * a camera-facing one.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ParticleSystemFan extends ParticleSystem
{
	private int mRotation; // 0..3 possible values

	public ParticleSystemFan(DC3DSceneManager pSceneManager, DC3DMesh pMesh, int pRotation)
	{
		// Twenty slots fit the steady state: 10 per second times a 2000 ms life.
		super(pSceneManager, pMesh, 20);
		mRotation = pRotation;
	}

	protected int getEffect()
	{
		return 6;
	}

	protected void initialize(int pIndex)
	{
		Particle particle = mParticles[pIndex];
			
		particle.mCurrentLifeTime = (int)getRandom(2000, 2000);

		particle.originY = smOriginY + getRandom(3.0f, 9.0f);

		float directionX = 0;
		float directionZ = 0;
		
		// 0 heads to +X, 1 to -Z, 2 to -X, 3 to +Z; the start area is 1 unit deep along the flow
		// and 6 across it. Any other value leaves direction 0 and skips originX and originZ, so
		// those keep what the particle held before.
		switch(mRotation)
		{
		case 0:
			directionX = 1;
			particle.originX = smOriginX + getRandom(-0.5f, 0.5f);
			particle.originZ = smOriginZ + getRandom(-3.0f, 3.0f);
			break;
		case 1:
			directionZ = -1;
			particle.originX = smOriginX + getRandom(-3.0f, 3.0f);
			particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f);
			break;
		case 2:
			directionX = -1;
			particle.originX = smOriginX + getRandom(-0.5f, 0.5f);
			particle.originZ = smOriginZ + getRandom(-3.0f, 3.0f);
			break;
		case 3:
			directionZ = 1;
			particle.originX = smOriginX + getRandom(-3.0f, 3.0f);
			particle.originZ = smOriginZ + getRandom(-0.5f, 0.5f);
			break;
		}


		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		// With the bounds reversed, pMax - pMin is -0.005, so the result is 0.016 less a random
		// share of 0.005.
		float velocity = getRandom(0.016f, 0.011f);

		particle.mVelocityX = directionX * velocity;
		particle.mVelocityY = 0 * velocity;
		particle.mVelocityZ = directionZ * velocity;

		float scaleX, scaleY;
		particle.mScaleX = scaleX = getRandom(20.0f, 20.0f);
		particle.mScaleY = scaleY = getRandom(2.0f, 2.0f);

		particle.mColorR = getRandom(1.0f, 1.0f);
		particle.mColorG = getRandom(1.0f, 1.0f);
		particle.mColorB = getRandom(1.0f, 1.0f);
		particle.mAlpha = getRandom(1.0f, 1.0f);
	}

	public void render()
	{
		int loop1;
		int max = mMaxNumParticles;

		int effect = getEffect(); // get the effect that should be used for rendering

		for (loop1=0;loop1<max;loop1++)
		{
			Particle particle = mParticles[loop1];

			if (particle.mCurrentLifeTime > 0)
			{
				DC3DSceneNode node = mSceneManager.addNode();
				node.attachMesh(mShape);
				
				node.setEffect(effect);
				node.setColorEnabled(true);

				float scaleX = particle.mScaleX;
				float scaleY = particle.mScaleY;
				int red = (int)(particle.mColorR * 255.0f);
				int green = (int)(particle.mColorG * 255.0f);
				int blue = (int)(particle.mColorB * 255.0f);
				int alpha = (int)(particle.mAlpha * 255.0f);
				// argb
				int color = (blue | (green << 8) | (red << 16) | (alpha << 24));
				node.setColor(color);

				float[] m = node.getTransform().getMatrix();

				// Columns 0-2 and 8-10 hold where local X and Z go, 12-14 the position; for flow
				// along Z local X maps onto -Z and local Z onto +X, a quarter turn about Y, so the
				// 20-unit side lies along the flow.
				if (mRotation == 1 || mRotation == 3)
				{
					m[0] = 0;
					m[2] = -scaleX;
					m[5] = scaleY;
					m[8] = 1;
					m[10] = 0;
				}
				else
				{
					m[0] = scaleX;
					m[5] = scaleY;
				}
	
				m[12] = particle.mX;
				m[13] = particle.mY;
				m[14] = particle.mZ;
			}
		}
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

		// Alpha loses 0.0005 per ms, reaching 0 just as the 2000 ms life ends.
		particle.mAlpha += (-0.0005f * delta);
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));

		particle.mCurrentLifeTime -= delta;
	}
}
