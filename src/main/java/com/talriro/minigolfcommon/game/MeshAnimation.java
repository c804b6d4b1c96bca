/*
 * Holds a keyframe animation as a flat float array, reads it from a resource as little-endian
 * shorts, and blends two frames on demand. readAnimation loads and scales the raw values, then
 * fixAnimArray negates each location Y and zeroes quaternion parts that are close to zero.
 * getAuxOrientation writes a blended location, rotation and scale into the m_aux fields.
 * applyTransforms then posts those fields onto a scene node's transform, so getAuxOrientation has
 * to run first for the values to be current.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;

import java.io.DataInputStream;
import java.io.IOException;

public class MeshAnimation {
    private static final int FLOATS_PER_BASE_FRAME = 10;

    /**
     * Ten floats per frame, with frame f starting at f*10: location X, Y, Z at offsets 0-2,
     * quaternion W, X, Y, Z at 3-6 and scale X, Y, Z at 7-9. The field is null until readAnimation
     * runs, so getTotalFrames throws before then.
     */
    private float[] mAnimation;

    // Auxiliary vars used to hold orientation calculated when inter. frames
    private float m_auxLocX;
    private float m_auxLocY;
    private float m_auxLocZ;
    private float m_auxQuatW;
    private float m_auxQuatX;
    private float m_auxQuatY;
    private float m_auxQuatZ;
    private float m_auxScaleX;
    private float m_auxScaleY;
    private float m_auxScaleZ;
    
    /**
     * Applies translate, then rotate, then scale, with the Y and Z axes swapped: location goes in
     * as (X, Z, Y) and the quaternion as (X, Z, -Y, W). Each scale is multiplied by 10, so a
     * stored scale of 0.1 ends up as 1.
     */
    public void applyTransforms(DC3DSceneNode node) {   	
        DC3DTransform t = node.getTransform();
    	t.postTranslate(m_auxLocX, m_auxLocZ, m_auxLocY);
    	t.postRotateQuat(m_auxQuatX, m_auxQuatZ, -m_auxQuatY, m_auxQuatW);
    	t.postScale(10 * m_auxScaleX, 10 * m_auxScaleZ, 10 * m_auxScaleY);
    }
    
    /**
     * Runs once after loading, including on the empty array left by a failed read, where the loop
     * does nothing. Only location Y changes sign; the X and Z lines multiply by 1.
     */
    private void fixAnimArray() {
        int numFrames = mAnimation.length/FLOATS_PER_BASE_FRAME;
        for(int frame = 0; frame < numFrames; ++frame) {
            mAnimation[frame * FLOATS_PER_BASE_FRAME + 0] =  1f * mAnimation[frame * FLOATS_PER_BASE_FRAME + 0];
            mAnimation[frame * FLOATS_PER_BASE_FRAME + 1] = -1f * mAnimation[frame * FLOATS_PER_BASE_FRAME + 1];
            mAnimation[frame * FLOATS_PER_BASE_FRAME + 2] =  1f * mAnimation[frame * FLOATS_PER_BASE_FRAME + 2];
            
            // Any component under 0.001 in magnitude, such as 0.0004, is flattened to 0 as well,
            // not just -0.0.
            for(int b = 0; b < 4; ++b) {
                float q = mAnimation[frame * FLOATS_PER_BASE_FRAME + 3 + b];
                q = (Math.abs(q) < 0.001f) ? 0.0f : q; // Fix negative zeros
                mAnimation[frame * FLOATS_PER_BASE_FRAME + 3 + b] = q;
            }
        }
    }
    
    /**
     * prevFrame and nextFrame must both be below getTotalFrames(); fact 0 gives prevFrame exactly
     * and fact 1 gives nextFrame. Location and scale blend linearly, e.g. fact 0.25 between X
     * values 0 and 4 gives 0*0.75 + 4*0.25 = 1. Rotation is a normalized linear blend of the two
     * quaternions rather than a spherical one.
     */
    public void getAuxOrientation(int prevFrame, int nextFrame, float fact) {
        // Interpolate location
        float invFact = 1.0f - fact;
        
        m_auxLocX = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 0] * invFact 
        	      + mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 0] * fact;
        m_auxLocY = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 1] * invFact 
      		      + mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 1] * fact; 
        m_auxLocZ = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 2] * invFact 
				  + mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 2] * fact; 
        
        // Interpolate rotation
        float p, q, r, s;
        float v, w, x, y;
        p = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 3];
        q = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 4];
        r = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 5];
        s = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 6];
        
        v = mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 3];
        w = mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 4];
        x = mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 5];
        y = mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 6];
        
        // Take the shortest path between the two rotations
        float fact2 = fact;
        // A negative dot product means the quaternions lie in opposite hemispheres. Negating the
        // weight of the next one blends toward its negation, which is the same rotation, so the
        // result does not turn the long way round.
        if(q*w + r*x + s*y + p*v < 0) {
            fact2 = -fact2;
        }
        
        m_auxQuatW = invFact*p + fact2*v;
        m_auxQuatX = invFact*q + fact2*w;
        m_auxQuatY = invFact*r + fact2*x;
        m_auxQuatZ = invFact*s + fact2*y;
        
        // A linear blend of unit quaternions is shorter than unit length, so it has to be
        // renormalized. For example, halfway between (1,0,0,0) and (0,1,0,0) gives length about
        // 0.707.
        float invLen = getQuatInvLen(m_auxQuatW, m_auxQuatX, m_auxQuatY, m_auxQuatZ);
        m_auxQuatW *= invLen;
        m_auxQuatX *= invLen;
        m_auxQuatY *= invLen;
        m_auxQuatZ *= invLen;
        
        // Interpolate scale
        m_auxScaleX = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 7] * invFact + mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 7] * fact;
        m_auxScaleY = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 8] * invFact + mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 8] * fact;
        m_auxScaleZ = mAnimation[prevFrame * FLOATS_PER_BASE_FRAME + 9] * invFact + mAnimation[nextFrame * FLOATS_PER_BASE_FRAME + 9] * fact;        
    }
    
    /**
     * Components under 0.0001 in magnitude count as zero before the length is taken, and the
     * reciprocal is returned; e.g. (0.6, 0.8, 0, 0) has length 1 and returns 1.
     */
    private static float getQuatInvLen(float w, float x, float y, float z) {
        float q1 = (Math.abs(w) < 0.0001f) ? 0.0f : w;
        float q2 = (Math.abs(x) < 0.0001f) ? 0.0f : x;
        float q3 = (Math.abs(y) < 0.0001f) ? 0.0f : y;
        float q4 = (Math.abs(z) < 0.0001f) ? 0.0f : z;
        
        float len = (float) Math.sqrt(q1*q1 + q2*q2 + q3*q3 + q4*q4);
        
        return  1.0f / len;
    }
    
    public int getTotalFrames() {
    	return mAnimation.length / FLOATS_PER_BASE_FRAME;
    }
    
	/**
	 * Reads four bytes, lowest first, masking each to 0-255 before shifting it by 0, 8, 16 and 24.
	 * Bytes 0x01, 0x02, 0x00, 0x00 give 0x0201 = 513.
	 */
	public static final int readLEInt(DataInputStream dis) throws IOException {
		int value = 0;
		for(int i = 0; i < 32; i+=8) {
			value |= ((((int) dis.readByte()) & 0x00FF) << i);
		}
		return value;
	}
	
	/**
	 * Reads two bytes, low byte first. The compound |= narrows the result back to short, so a set
	 * top bit yields a negative value, e.g. bytes 0xFF, 0xFF give -1.
	 */
	public static final short readLEShort(DataInputStream dis) throws IOException {
		short value = 0;
		for(int i = 0; i < 16; i+=8) {
			value |= ((((short) dis.readByte()) & 0xFF) << i);
		}
		return value;
	}
	
    public void readAnimation(int rid) {
        // Any failure while reading is swallowed and leaves no frames, so getTotalFrames() gives 0.
        mAnimation = null;
        DataInputStream dis = null;
        try {
            dis = Toolkit.getResourceStream(rid);
            // The first short is the frame count. A negative count makes the array allocation
            // throw, and the catch turns that into an empty animation.
            int animLen = readLEShort(dis);
            mAnimation = new float[animLen * FLOATS_PER_BASE_FRAME];
            Debugger.verbose("rid " + rid + " anim len: " + animLen);
            for(int i = 0; i < animLen; ++i) {
                // Location is stored in tenths, rotation and scale as fixed point over 32000
                mAnimation[i * FLOATS_PER_BASE_FRAME + 0] = readLEShort(dis)/10f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 1] = readLEShort(dis)/10f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 2] = readLEShort(dis)/10f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 3] = readLEShort(dis)/32000f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 4] = readLEShort(dis)/32000f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 5] = readLEShort(dis)/32000f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 6] = readLEShort(dis)/32000f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 7] = readLEShort(dis)/32000f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 8] = readLEShort(dis)/32000f;
                mAnimation[i * FLOATS_PER_BASE_FRAME + 9] = readLEShort(dis)/32000f;
            }
            dis.close();
        } catch(Throwable e) {
            try { if(dis != null) dis.close(); } catch(IOException ignored) { }
            // Falling back to an empty array rather than null keeps getTotalFrames and
            // fixAnimArray working after a failure.
            mAnimation = new float[0];
        }
        
        fixAnimArray();
    }
}
