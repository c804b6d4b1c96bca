package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

/**
 * Base for pooled particle effects: a fixed array of mMaxNumParticles slots, where a slot is alive
 * while mCurrentLifeTime > 0. Subclasses fill initialize() and updateParticle().
 */
public abstract class ParticleSystem
{
	protected int mMaxNumParticles;

	protected int mLoopCount;

	protected int mTotalParticleSystemTime; // -1 == infinite
	protected int mTotalParticles; // -1 == infinite

	/**
	 * These are per-instance despite the prefix. initialize() reads them at emission time, so
	 * moving the origin only affects particles emitted later.
	 */
	protected float smOriginX = 0;
	protected float smOriginY = 0;
	protected float smOriginZ = 0;

	protected int mTotalEmittedParticles;
	protected int mTimeElapsed;


	protected Particle[] mParticles;

	protected float mParticlesToEmit; // number of particles that need to be emitted in the next update (fractional! not only integer!)
	protected float mEmissionRate; // the number of particles to emit per second

	protected boolean mEnabled; // is the particle system emitting particles ?



	protected DC3DMesh mShape;

	protected DC3DSceneManager mSceneManager;

	DC3DTransform mTransform = new DC3DTransform();
	DC3DVec4f mVec = new DC3DVec4f();



	public ParticleSystem(DC3DSceneManager pSceneManager, DC3DMesh pMesh, int pMaxNumParticles)
	{
		constructParticleSystem(pSceneManager, pMesh, pMaxNumParticles, -1, -1);
	}

	// total time

	public ParticleSystem(DC3DSceneManager pSceneManager, DC3DMesh pMesh, int pMaxNumParticles, int pTotalParticleSystemTime)
	{
		constructParticleSystem(pSceneManager, pMesh, pMaxNumParticles, pTotalParticleSystemTime, -1);
	}

	// total num particles

	public ParticleSystem(DC3DSceneManager pSceneManager, DC3DMesh pMesh, int pMaxNumParticles, int pTotalParticleSystemTime, int pTotalParticles)
	{
		constructParticleSystem(pSceneManager, pMesh, pMaxNumParticles, pTotalParticleSystemTime, pTotalParticles);
	}

	private void constructParticleSystem(DC3DSceneManager pSceneManager, DC3DMesh pMesh, int pMaxNumParticles, int pTotalParticleSystemTime, int pTotalParticles)
	{
		mSceneManager = pSceneManager;
		mShape = pMesh;
		mMaxNumParticles = pMaxNumParticles;
		// The array must exist before reset(), which fills every slot. After that, render() and
		// update() never meet a null slot.
		mParticles = new Particle[mMaxNumParticles];

		mTotalParticleSystemTime = pTotalParticleSystemTime;
		mTotalParticles = pTotalParticles;

		mTotalEmittedParticles = 0;
		mTimeElapsed = 0;
		
		reset(); // reset all data
	}




	protected int getEffect()
	{
		return 4; // default effect
	}

	public boolean getEnabled()
	{
		return mEnabled;
	}



	public DC3DMesh getMesh()
	{
		return mShape;
	}

	public Particle[] getParticles()
	{
		return mParticles;
	}


	
	protected float getRandom(float pMin, float pMax)
	{
		// With pMin == pMax this returns pMin, which is how subclasses set fixed values.
		return ((Utils.randf() * (pMax - pMin)) + pMin);
	}





	protected void initialize(int pIndex)
	{
	}




	public void render()
	{
		int loop1;
		int max = mMaxNumParticles;

		float[] cameraTransform = mSceneManager.getCamera().getCameraTransform();
		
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

				// Copying camera matrix entries into the node makes the quad face the camera.
				m[8] = cameraTransform[2];
				m[9] = cameraTransform[6];
				m[10] = cameraTransform[10];

				m[12] = particle.mX;
				m[13] = particle.mY;
				m[14] = particle.mZ;

				// Near-zero rotation skips sin/cos. Otherwise the camera's x and y axes are turned
				// in-plane by mRotation.
				if (Math.abs(particle.mRotation) < 0.00001f)
				{
					m[0] = cameraTransform[0] * scaleX;
					m[1] = cameraTransform[4] * scaleX;
					m[2] = cameraTransform[8] * scaleX;
					m[4] = cameraTransform[1] * scaleY;
					m[5] = cameraTransform[5] * scaleY;
					m[6] = cameraTransform[9] * scaleY;
				}
				else
				{
					// calculate rotation
					float cos = (float)Math.cos(particle.mRotation);
					float sin = (float)Math.sin(particle.mRotation);
					
					m[0] = (cameraTransform[0] * cos + cameraTransform[1] * sin) * scaleX;
					m[1] = (cameraTransform[4] * cos + cameraTransform[5] * sin) * scaleX;
					m[2] = (cameraTransform[8] * cos + cameraTransform[9] * sin) * scaleX;

					m[4] = (cameraTransform[0] * -sin + cameraTransform[1] * cos) * scaleY;
					m[5] = (cameraTransform[4] * -sin + cameraTransform[5] * cos) * scaleY;
					m[6] = (cameraTransform[8] * -sin + cameraTransform[9] * cos) * scaleY;
				}
			}
		}
	}

	public void reset()
	{
		reset(0, mMaxNumParticles);
	}

	/**
	 * pTo is exclusive and must not exceed mMaxNumParticles. Empty slots get a new Particle;
	 * existing ones are reset in place.
	 */
	public void reset(int pFrom, int pTo)
	{
		int loop1;

		for (loop1=pFrom;loop1<pTo;loop1++)
		{
			Particle particle = mParticles[loop1];
			if (particle == null)
			{
				mParticles[loop1] = new Particle();
			}
			else
			{
				particle.reset();
			}
		}
	}

	/**
	 * Live particles are kept; only the emission counters clear, so a system that hit its limits
	 * can emit again.
	 */
	public void restartCounters()
	{
		mTotalEmittedParticles = 0;
		mTimeElapsed = 0;
		mParticlesToEmit = 0;
	}


	
	public void setEnabled(boolean pEnabled)
	{
		mEnabled = pEnabled;
	}

	public void setMesh(DC3DMesh pMesh)
	{
		mShape = pMesh;
	}


	
	public void setOrigin(float pX, float pY, float pZ)
	{
		smOriginX = pX;
		smOriginY = pY;
		smOriginZ = pZ;
	}


	
	public void startParticleBatchDrawing()
	{
	}

	public void update(int delta)
	{
		// Time counts even while nothing is emitted, and it counts toward
		// mTotalParticleSystemTime.
		mTimeElapsed += delta;

		int loop1;
		int max = mMaxNumParticles;

		// update living particles
		for (loop1=0;loop1<max;loop1++)
		{
			Particle particle = mParticles[loop1];
			if (particle.mCurrentLifeTime > 0)
			{
				updateParticle(delta, loop1);
			}
		}

		// unused or don't emit particles at all
		// + if we have a limited number of emissions, check if we reached that limit or not
		if	(
			(mTotalParticleSystemTime > 0 && mTimeElapsed > mTotalParticleSystemTime)
				||
			(mTotalParticles > 0 && mTotalEmittedParticles > (mTotalParticles-1)) // we have reached the end of emissions
			)
		{
			return;
		}

		// emit new particles; this has to happen AFTER the update has ran, otherwise you will see particles emerge from their origin
		
		mParticlesToEmit += 0.001f * mEmissionRate * delta; // 0.001f converts delta to seconds

		if (mParticlesToEmit < 1)
		{
			// too soon
			return;
		}

		// The fractional remainder is kept. If every slot is busy, the backlog carries into later
		// updates.
		for (loop1=0;loop1<max;loop1++)
		{
			Particle particle = mParticles[loop1];
			// initialize() must set a positive lifetime, or the slot is neither updated nor drawn.
			if (particle.mCurrentLifeTime <= 0)
			{
				// found an empty slot for this particle
				mParticlesToEmit--;
				mTotalEmittedParticles++;
				initialize(loop1);

				if (mParticlesToEmit < 1)
				{
					return; // no relevant emissions left
				}
			}
		}
	}

	protected void updateParticle(int delta, int loop)
	{
	}
}
