/*
 * Draws a laser beam as a row of flat, stationary quads placed around the shared origin and laid
 * out by a direction code. initialize places each new particle in a thin line across the beam, and
 * updateParticle widens it, shifts its colour toward green and fades it out. render adds one scene
 * node per live particle, with a packed ARGB colour and a transform written by hand. update sets
 * the emission rate from mEnabled before handing control to the base class.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ParticleSystemLaserBeam extends ParticleSystem {

	/**
	 * Direction code. Both initialize and render treat 0 and 2 as the Z-aligned layout and every
	 * other value as the X-aligned one, so the two tests must stay identical.
	 */
	private int mDirection;
	
	public ParticleSystemLaserBeam(DC3DSceneManager sceneManager, DC3DMesh mesh, int direction) {
		super(sceneManager, mesh, 40, -1, -1);
		mDirection = direction;
	}

	protected int getEffect() {
		return 7;
	}

	protected void initialize(int index) {
		int lifeMin = 1000;
		int lifeMax = 1000;

		float velocityMin = 0.00f;
		float velocityMax = 0.00f;
		
		float scaleMinX = 25.0f;
		float scaleMinY = 4.0f;
		float scaleMaxX = 25.0f;
		float scaleMaxY = 4.0f;

		Particle particle = mParticles[index];

		particle.mCurrentLifeTime = (int)getRandom(lifeMin, lifeMax);

		// Raised 1.5 above the shared origin. Because the velocity is zero, the particle keeps
		// this height for its whole life.
		particle.originY = smOriginY + 1.5f;
		
		// directions 0 and 2 spread the beam along Z, the others along X
		if (mDirection == 0 || mDirection == 2) {
			particle.originX = smOriginX + getRandom(-0,0);
			particle.originZ = smOriginZ + getRandom(-3, 3);			
		} else {
			particle.originX = smOriginX + getRandom(-3,3);
			particle.originZ = smOriginZ + getRandom(-0, 0);			
		}

		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;

		float vx = 0.0f;
		float vy = 1.0f;
		float vz = 0.0f;
		// Minimum and maximum are both zero, so vel is 0 and the upward unit vector never moves
		// the particle.
		float vel = getRandom(velocityMin, velocityMax);


		particle.mVelocityX = vx * vel;
		particle.mVelocityY = vy * vel;
		particle.mVelocityZ = vz * vel;

		float randomScaleX = getRandom(scaleMinX, scaleMaxX);
		float randomScaleY = getRandom(scaleMinY, scaleMaxY);

		particle.mScaleX = randomScaleX;
		particle.mScaleY = randomScaleY;


		// Red 0.8–0.9, no green and full blue at spawn; updateParticle then raises green over the
		// particle's life.
		particle.mColorR = getRandom(0.8f, 0.9f);
		particle.mColorG = getRandom(0.0f, 0.0f);
		particle.mColorB = getRandom(1.0f, 1.0f);

		particle.mAlpha = getRandom(1.0f, 1.0f);
	}
	
	public void render() {
		// particle count
		int numParticles = mMaxNumParticles;

		// particle effect
		int effect = getEffect();

		// local copies of particles array and particle
		DC3DSceneNode node;
		Particle particle;

		// loop through each particle and add it its own node for rendering
		for (int i = 0; i < numParticles; i++) {
			particle = mParticles[i];

			// only render if currently active
			if (particle.mCurrentLifeTime > 0) {
				node = mSceneManager.addNode();
				node.attachMesh(mShape);
				node.setEffect(effect);

				// set color
				node.setColorEnabled(true);
				float sx = particle.mScaleX;
				float sy = particle.mScaleY;
				
				// Floats in 0–1 are scaled to bytes and packed as ARGB. For example, alpha 1.0,
				// red 0.85, green 0 and blue 1.0 give 255, 216, 0 and 255, which pack to
				// 0xFFD800FF.
				int alpha = (int)(particle.mAlpha * 255.0f);
				int r = (int)(particle.mColorR * 255.0f);
				int g = (int)(particle.mColorG * 255.0f);
				int b = (int)(particle.mColorB * 255.0f);

				int color = (alpha << 24) | (r << 16) | (g << 8) | b;

				node.setColor(color);

				// set transform
				float[] matrix = node.getTransform().getMatrix();
				
				// With translation in elements 12–14, column 0 becomes (0,0,-sx) and column 2
				// becomes (1,0,0). The mesh's X axis is therefore stretched along -Z, which
				// matches the Z spread chosen in initialize.
				if (mDirection == 0 || mDirection == 2) {
					matrix[ 0] = 0.0f;
					matrix[ 2] = -sx;
					matrix[ 5] = sy;
					matrix[ 8] = 1.0f;
					matrix[10] = 0.0f;
					matrix[12] = particle.mX;
					matrix[13] = particle.mY;
					matrix[14] = particle.mZ;
				} else {
					// In the axis-aligned case only the scale and translation entries are written,
					// and every other entry keeps whatever getTransform returned.
					matrix[ 0] = sx;
					matrix[ 5] = sy;
					matrix[12] = particle.mX;
					matrix[13] = particle.mY;
					matrix[14] = particle.mZ;					
				}
			}
		}		
	}
	
	public void update(int timeMS) {
		if (mEnabled) {
			// The rate is reassigned on every call before super.update, so a change to mEnabled
			// takes effect at the next update.
			mEmissionRate = 20.0f;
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

		// Growth is time-scaled. Over the 1000 ms life, X grows from 25 to 30.4 and Y from 4 to
		// 9.4.
		float growthAmount = 0.0054f;
		float growthRate = timeMS * growthAmount;

		particle.mScaleX += growthRate;
		particle.mScaleY += growthRate;

		particle.mScaleX = Math.max(0.0f, particle.mScaleX);
		particle.mScaleY = Math.max(0.0f, particle.mScaleY);
		
		// Green rises by 0.0007 per ms and reaches 0.7 at 1000 ms. Alpha falls by 0.0018 per ms
		// and is clamped to 0 after about 556 ms, so the quad is invisible for the rest of its
		// life.
		particle.mColorG += 0.00070000003f * timeMS;
		particle.mColorG = Math.min(1.0f, Math.max(0.0f, particle.mColorG));
		
		particle.mAlpha += -0.0018000001f * timeMS;
		particle.mAlpha = Math.min(1.0f, Math.max(0.0f, particle.mAlpha));
		
		// Once this reaches zero or below, render skips the particle.
		particle.mCurrentLifeTime = particle.mCurrentLifeTime - timeMS;
	}
}
