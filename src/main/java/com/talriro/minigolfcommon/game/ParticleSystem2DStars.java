/*
 * Plays a one-shot burst of eight star sprites in 2D: the base update emits into free slots
 * through initialize() and ages live ones through updateParticle(), and draw() paints them with
 * GraphicsGL. Emission stops after eight until restartCounters() clears the base count.
 */
package com.talriro.minigolfcommon.game;

public class ParticleSystem2DStars extends ParticleSystem
{
	private final static int NUMBER_OF_PARTICLES = 8;

	private float mEmitionRotation;

	public ParticleSystem2DStars()
	{
		// No scene manager or mesh, since drawing goes through draw(); a total of 8 caps the burst
		// at one ring.
		super(null, null, NUMBER_OF_PARTICLES, -1, NUMBER_OF_PARTICLES);
	}

	public void draw(GraphicsGL g)
	{
		int loop1;
		int max = mMaxNumParticles;

		SpriteObject sprite = ResourceManager.getAnimation(116);
		
		for (loop1=0;loop1<max;loop1++)
		{
			Particle particle = mParticles[loop1];

			if (particle.mCurrentLifeTime > 0)
			{
				// draw sprillies
				g.setAlpha(particle.mAlpha);
				g.setPivotPoint((int)particle.mX, (int)particle.mY);
				g.setRotation(particle.mRotation);
				sprite.draw(g, (int)particle.mX, (int)particle.mY);
			}
		}

		// reset
		g.setPivotPoint(0,0);
		g.setRotation(0);
		g.setAlpha(1.0f);
	}

	protected void initialize(int pIndex)
	{
		Particle particle = mParticles[pIndex];
			
		particle.mCurrentLifeTime = 2*1000;

		particle.originX = smOriginX;
		particle.originY = smOriginY;

		particle.mX = particle.originX;
		particle.mY = particle.originY;

		final float angle = mEmitionRotation;
		final float suck = 0.3f;
		// Steps 45 degrees per emission, so the eight particles fill a full circle; reset()
		// returns it to 0.
		mEmitionRotation += ((float)Math.PI / 4);

		float x = (float)Math.sin(angle);
		float y = (float)Math.cos(angle);

		particle.mVelocityX = x * suck;
		particle.mVelocityY = y * suck;

		particle.mAlpha = 1.0f;

		particle.mRotation = getRandom(0,1);
	}

	public void reset()
	{
		mEmitionRotation = 0;
		
		super.reset();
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

		// 2d implementation
		particle.mX += (particle.mVelocityX * delta);
		particle.mY += (particle.mVelocityY * delta);

		// Fading 0.001 per ms, alpha hits 0 after 1000 ms, half of the 2000 ms life.
		particle.mAlpha += (-0.001f * delta);
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));

		particle.mCurrentLifeTime -= delta;

		particle.mRotation -= 0.03f;
	}
}
