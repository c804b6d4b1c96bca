/*
 * Renders a fire effect as camera-facing, additively blended quads. update moves, shrinks, reddens
 * and fades live particles, and spawns new ones from a fractional emission accumulator. initialize
 * places each new particle near the shared origin with a random near-vertical velocity. render
 * packs every live particle into shared vertex, texture-coordinate and colour arrays, then issues
 * one indexed draw. The buffers are static, so all instances share them, and each render
 * overwrites what the previous one wrote.
 */
package com.talriro.minigolfcommon.game;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ParticleSystemFireTrap extends ParticleSystem {
	
	public ParticleSystemFireTrap(DC3DSceneManager sceneManager, DC3DMesh shape) {
		super(sceneManager, shape, 32, -1, -1);

		// Guard because we don't want to initialize any of the static
		// variables twice (i.e. once for each object instance)
		if(sVertices == null) {
			// Initialise vertices array - 4 vertices for each particle
			sVertArray = new float[mMaxNumParticles * 3 * 4];
			// Four bytes per float. For 32 particles this is 32*12 = 384 floats, or 1536 bytes, in
			// native order as the GL pointer calls read it.
			sVerticesBytes = ByteBuffer.allocateDirect(mMaxNumParticles * 3 * 4 * 4);
			sVerticesBytes.order(ByteOrder.nativeOrder());
			sVertices = sVerticesBytes.asFloatBuffer();
			sVertices.mark();
			
			// Initialise texture coordinates array
			sUVArray = new float[mMaxNumParticles * 2 * 4];
			sUVBytes = ByteBuffer.allocateDirect(mMaxNumParticles * 2 * 4 * 4);
			sUVBytes.order(ByteOrder.nativeOrder());
			sUVs = sUVBytes.asFloatBuffer();
			sUVs.mark();
	
			// Initialise colours array
			sColourArray = new byte[mMaxNumParticles * 4 * 4];
			// Holds one RGBA byte quadruple per corner and four corners per particle, so 16 bytes
			// per particle. glColorPointer reads it directly as a ByteBuffer.
			sColours = ByteBuffer.allocateDirect(mMaxNumParticles * 4 * 4);
			sColours.order(ByteOrder.nativeOrder());
			sColours.mark(); // mark buffer for re-use
			
			sMaxVertices = mMaxNumParticles * 4;
			
			sIndexBytes = ByteBuffer.allocateDirect(mMaxNumParticles * 6 * 2);
			sIndexBytes.order(ByteOrder.nativeOrder());
			sIndices = sIndexBytes.asShortBuffer();
			
			// Quad i uses vertices 4i..4i+3 and is split into triangles (0,1,2) and (0,2,3),
			// matching the corner order written in render. For i = 1 that gives 4,5,6,4,6,7. The
			// indices never change, because render always packs live quads from the start.
			for(int i = 0; i < mMaxNumParticles; i++) {
				sIndices.put((short) (i * 4 + 0));
				sIndices.put((short) (i * 4 + 1));
				sIndices.put((short) (i * 4 + 2));
				sIndices.put((short) (i * 4 + 0));
				sIndices.put((short) (i * 4 + 2));
				sIndices.put((short) (i * 4 + 3));
			}
		}
	}
	
	@Override
	protected int getEffect() {
		return 7;
	}

	@Override
	protected void initialize(int i) {		
		Particle particle = mParticles[i];
		particle.mCurrentLifeTime = (int) getRandom(3200, 3200);
		// The spawn point is jittered up to 2.6 units in X and Z but not in Y, spreading emission
		// over a square around the shared origin.
		particle.originX = smOriginX + getRandom(-2.6f, 2.6f);
		particle.originY = smOriginY + getRandom(-0.0f, 0.0f);
		particle.originZ = smOriginZ + getRandom(-2.6f, 2.6f);
		particle.mX = particle.originX;
		particle.mY = particle.originY;
		particle.mZ = particle.originZ;
				
		// The direction is built in two rotations. First the forward vector (0,0,-1) is yawed
		// about Y to get a horizontal axis. Then the up vector (0,1,0) is tilted by the small
		// pitch about that axis, giving a random near-vertical direction.
		float yaw = getRandom(0, 1);
		float pitch = getRandom(-0.027777778f, 0.027777778f);
		// Calculate velocity
		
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
		float velocity = getRandom(0.002f, 0.0025f);
		
		particle.mVelocityX = vecX * len * velocity;
		particle.mVelocityY = vecY * len * velocity;
		particle.mVelocityZ = vecZ * len * velocity;
		
		// update shrinks the starting size at 0.0019 per time unit. A size-6 particle reaches zero
		// after about 3158 of its 3200 units of life, while a size-8 one still has 1.92 left at
		// the end.
		particle.mScaleX = particle.mScaleY = getRandom(6.0f, 8.0f);
		particle.mRotation = getRandom(0.0f, 6.2831855f);
		// The starting colour ranges from white to pale yellow; update drains green and blue so
		// the flames redden as they age.
		particle.mColorR = getRandom(1f, 1f);
		particle.mColorG = getRandom(0.8f, 1f);
		particle.mColorB = getRandom(0.5f, 1f);				
		particle.mAlpha = getRandom(1.0f, 1.0f);
	}
	
	public void render(GL10 gl) {	
		int numToRender = 0;
		int maxParticles = mMaxNumParticles;
		int ptr = 0;
		int uvptr = 0;
		int cptr = 0;
				
		// The loop writes into the Java arrays, not these buffers, and the buffers are rewound
		// again before the pointer calls.
		sVertices.position(0);
		sUVs.position(0);
		sColours.position(0);
		
		// Cache camera transform
		float tvp[] = mSceneManager.getCamera().getCameraTransform();
		// This is a borrowed scratch matrix and must be released back to the pool after the loop.
		float[] cachedMat = DC3DTransform.TempMatrixPool.get();
		
		for(int i = 0; i < maxParticles; i++) {
			Particle particle = mParticles[i];
			// ptr, uvptr and cptr advance only for live particles, so live quads end up contiguous
			// from index zero. That is what lets the fixed index buffer draw just the first
			// numToRender quads.
			if(particle.mCurrentLifeTime > 0) {
				final int shapeX = 0;
				final int shapeY = 1;
				
				final int shapeWidth = 1;
				final int shapeHeight = 1;
				final float shapePivotX = -0.5f;
				final float shapePivotY = -0.5f;
								
				final float sizeX = particle.mScaleX;
				final float sizeY = particle.mScaleY;
				
				final float uvMin = 0.01f;
				final float uvMax = 0.99f;

				// Each channel maps 0..1 to 0..255; for alpha 0.5 the stored value is 127. Casting
				// 255 to byte stores -1, whose bit pattern GL_UNSIGNED_BYTE reads back as 255.
				int a = (int)(particle.mAlpha * 255);
				int r = (int)(particle.mColorR * 255);
				int g = (int)(particle.mColorG * 255);
				int b = (int)(particle.mColorB * 255);
				sColourArray[cptr++] = (byte)r;
				sColourArray[cptr++] = (byte)g;
				sColourArray[cptr++] = (byte)b;
				sColourArray[cptr++] = (byte)a;
				sColourArray[cptr++] = (byte)r;
				sColourArray[cptr++] = (byte)g;
				sColourArray[cptr++] = (byte)b;
				sColourArray[cptr++] = (byte)a;
				sColourArray[cptr++] = (byte)r;
				sColourArray[cptr++] = (byte)g;
				sColourArray[cptr++] = (byte)b;
				sColourArray[cptr++] = (byte)a;
				sColourArray[cptr++] = (byte)r;
				sColourArray[cptr++] = (byte)g;
				sColourArray[cptr++] = (byte)b;
				sColourArray[cptr++] = (byte)a;

				// Billboard matrix: camera-facing axes rotated by the particle's rotation and scaled
				cachedMat[8] = tvp[2];
				cachedMat[9] = tvp[6];
				cachedMat[10] = tvp[10];
				cachedMat[12] = particle.mX;
				cachedMat[13] = particle.mY;
				cachedMat[14] = particle.mZ;
						
				final float cosAngle = (float) Math.cos(particle.mRotation);
				final float sinAngle = (float) Math.sin(particle.mRotation);
				
				// The two in-plane axes come from tvp[0],tvp[4],tvp[8] and tvp[1],tvp[5],tvp[9],
				// rotated by mRotation within their plane and scaled by the particle size.
				// Elements 0-2 and 4-6 then hold the quad's world-space edge vectors.
				cachedMat[0] = (tvp[shapeX] * cosAngle + tvp[shapeY] * sinAngle) * sizeX;
				cachedMat[1] = (tvp[shapeX + 4] * cosAngle + tvp[shapeY + 4] * sinAngle) * sizeX;
				cachedMat[2] = (tvp[shapeX + 8] * cosAngle + tvp[shapeY + 8] * sinAngle) * sizeX;
				
				cachedMat[4] = (tvp[shapeX] * -sinAngle + tvp[shapeY] * cosAngle) * sizeY;
				cachedMat[5] = (tvp[shapeX + 4] * -sinAngle + tvp[shapeY + 4] * cosAngle) * sizeY;
				cachedMat[6] = (tvp[shapeX + 8] * -sinAngle + tvp[shapeY + 8] * cosAngle) * sizeY;
				
				// Corners sit at plus or minus 0.5 along each edge vector, so the quad is centred
				// on the particle; a size-6 particle spans 3 units either way. The corner order is
				// (-,-), (+,-), (+,+), (-,+), matching the index buffer's triangle split.
				sVertArray[ptr++] = cachedMat[0] * shapeWidth * shapePivotX + cachedMat[4] * shapeHeight * shapePivotY + particle.mX;
				sVertArray[ptr++] = cachedMat[1] * shapeWidth * shapePivotX + cachedMat[5] * shapeHeight * shapePivotY + particle.mY;
				sVertArray[ptr++] = cachedMat[2] * shapeWidth * shapePivotX + cachedMat[6] * shapeHeight * shapePivotY + particle.mZ;
				
				// UVs are inset by 0.01 from each edge of the unit square. The texture matrix set
				// below maps them into the mesh texture's region.
				sUVArray[uvptr++] = uvMin;
				sUVArray[uvptr++] = uvMax;
				sVertArray[ptr++] = 
				cachedMat[0] * shapeWidth * -shapePivotX + cachedMat[4] * shapeHeight * shapePivotY + particle.mX;
				sVertArray[ptr++] = 
				cachedMat[1] * shapeWidth * -shapePivotX + cachedMat[5] * shapeHeight * shapePivotY + particle.mY;
				sVertArray[ptr++] = 
				cachedMat[2] * shapeWidth * -shapePivotX + cachedMat[6] * shapeHeight * shapePivotY + particle.mZ;
									
				sUVArray[uvptr++] = uvMax;
				sUVArray[uvptr++] = uvMax;
				sVertArray[ptr++] = 
				cachedMat[0] * shapeWidth * -shapePivotX + cachedMat[4] * shapeHeight * -shapePivotY + particle.mX;
				sVertArray[ptr++] = 
				cachedMat[1] * shapeWidth * -shapePivotX + cachedMat[5] * shapeHeight * -shapePivotY + particle.mY;
				sVertArray[ptr++] = 
				cachedMat[2] * shapeWidth * -shapePivotX + cachedMat[6] * shapeHeight * -shapePivotY + particle.mZ;
				
				sUVArray[uvptr++] = uvMax;
				sUVArray[uvptr++] = uvMin;
				sVertArray[ptr++] = 
				cachedMat[0] * shapeWidth * shapePivotX + cachedMat[4] * shapeHeight * -shapePivotY + particle.mX;
				sVertArray[ptr++] = 
				cachedMat[1] * shapeWidth * shapePivotX + cachedMat[5] * shapeHeight * -shapePivotY + particle.mY;
				sVertArray[ptr++] = 
				cachedMat[2] * shapeWidth * shapePivotX + cachedMat[6] * shapeHeight * -shapePivotY + particle.mZ;
								
				sUVArray[uvptr++] = uvMin;					
				sUVArray[uvptr++] = uvMin;
				
				numToRender++;
			}
		}

		DC3DTransform.TempMatrixPool.release(cachedMat);

		if(numToRender != 0) {
			// Only the packed prefix is copied: 12 floats, 8 floats and 16 bytes per live quad.
			BufferUtils.copy(sVertArray, sVertices, numToRender * 3 * 4, 0);
			BufferUtils.copy(sUVArray, sUVs, numToRender * 2 * 4, 0);
			BufferUtils.copy(sColourArray, 0, sColours, numToRender * 4 * 4);
		
			((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			// Depth is tested against the scene but not written, so overlapping flame quads never
			// hide one another. With additive blending (SRC_ALPHA, ONE), their draw order doesn't
			// affect the result.
			gl.glDepthMask(false);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mShape.getTexture().getTextureId());
			
			// Set transformation for texture
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(mShape.getTexture().getPosX(), mShape.getTexture().getPosY(), 0.0f);
			gl.glScalef(mShape.getTexture().getWidth(), mShape.getTexture().getHeight(), 1.0f);
			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

			// Culling is off so the quads show regardless of winding.
			gl.glDisable(GL10.GL_CULL_FACE);

			sVertices.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, sVertices);
			sUVs.position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sUVs);
			sColours.position(0);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, sColours);
			
			sIndices.position(0);
			// Each quad uses six indices; with 5 live particles this draws 30 indices, or 10
			// triangles.
			gl.glDrawElements(GL10.GL_TRIANGLES, numToRender*6, GL10.GL_UNSIGNED_SHORT, sIndices);
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);			
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_BLEND);
		}
	}
		
	@Override
	public void update(int elapsedTime) {
		if(mEnabled) {
			mEmissionRate = 10;
		}
		else {
			mEmissionRate = 0;
		}
		mTimeElapsed += elapsedTime;
		float timeNegFactor = elapsedTime; 
		// Update particles
		for(int i = 0; i < mMaxNumParticles; i++) {
			if(mParticles[i].mCurrentLifeTime > 0) {
				Particle particle = mParticles[i];
				// Y velocity grows by 1e-7 per time unit, so flames slowly accelerate upward; over
				// 3200 units this adds 0.00032 to a starting speed of 0.002 to 0.0025.
				particle.mVelocityY += 1e-07f * timeNegFactor;
				particle.mX += particle.mVelocityX * timeNegFactor;
				particle.mY += particle.mVelocityY * timeNegFactor;
				particle.mZ += particle.mVelocityZ * timeNegFactor;				
				particle.mScaleX += -0.0019f * timeNegFactor;
				particle.mScaleY += -0.0019f * timeNegFactor;
				if(particle.mScaleX < 0.0f) {
					particle.mScaleX = 0.0f;
				}
				if(particle.mScaleY < 0.0f) {
					particle.mScaleY = 0.0f;
				}
				particle.mRotation += 0.002f * timeNegFactor;
				// Rotation advances 0.002 per unit and wraps at 2π, so the angle never grows
				// without bound.
				if(particle.mRotation > 6.2831855f) {
					particle.mRotation -= 6.2831855f;
				}
				// Green and blue each lose 0.0005 per unit, so from 1 they reach zero after 2000
				// units and leave red. Alpha loses 0.00025 per unit, so a particle starting at 1
				// ends its 3200 units at 0.2.
				particle.mColorG += -0.0005f * elapsedTime;
				if(particle.mColorG < 0.0f){
					particle.mColorG = 0.0f;
				}
				else if(particle.mColorG > 1.0f) {
					particle.mColorG = 1.0f;
				}
				particle.mColorB += -0.0005f * elapsedTime;
				if(particle.mColorB < 0.0f){
					particle.mColorB = 0.0f;
				}
				else if(particle.mColorB > 1.0f) {
					particle.mColorB = 1.0f;
				}
				particle.mAlpha += -0.00025f * elapsedTime;
				if(particle.mAlpha < 0.0f) {
					particle.mAlpha = 0.0f;
				}
				else if(particle.mAlpha > 1.0f) {
					particle.mAlpha = 1.0f;
				}
				// A lifetime of zero or below marks the slot free for the emission loop to reuse.
				particle.mCurrentLifeTime -= elapsedTime;
			}
		}
		// Emit new particles
		if((mTotalParticleSystemTime > 0 && mTimeElapsed > mTotalParticleSystemTime) || (mTotalParticles > 0 && mTotalEmittedParticles > mTotalParticles - 1)) {
			return;
		}
		// Accumulate particles due for emission
		mParticlesToEmit += 0.001f * mEmissionRate * elapsedTime;
		if(mParticlesToEmit < 1) {
			return;
		}
		// Free slots are filled from the lowest index until the accumulator drops below one. If
		// every slot is busy, the backlog stays in mParticlesToEmit.
		for(int i = 0; i < mMaxNumParticles; i++) {
			if(mParticles[i].mCurrentLifeTime <= 0) {							
				mParticlesToEmit--;
				mTotalEmittedParticles++;
				initialize(i);
				if(mParticlesToEmit < 1) {
					break;
				}
			}
		}		
	}

	@Override
	protected void updateParticle(int elapsedTime, int index) {
		
	}

	/**
	 * These are shared by all instances: the Java arrays are filled each frame, then copied into
	 * the direct buffers that GL reads.
	 */
	static float[] sVertArray;
	static FloatBuffer sVertices;
	static ByteBuffer sVerticesBytes;
	static float[] sUVArray;
	static FloatBuffer sUVs;
	static ByteBuffer sUVBytes;
	static byte[] sColourArray;
	static ByteBuffer sColours;
	static int sMaxVertices;
	static ByteBuffer sIndexBytes;
	static ShortBuffer sIndices; 
}
