/*
 * Turns a screen position into a world-space point on a horizontal plane by building a ray through
 * the camera and intersecting it with y = planeAtY. The result goes into three fields read through
 * the getters. A scratch matrix and two vectors are reused on every call instead of being
 * allocated each time.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DCamera;
import com.talriro.minigolfcommon.engine3D.DC3DTransform;
import com.talriro.minigolfcommon.engine3D.DC3DVec4f;

public class MousePicker {
	private float mClickPointX;
    private float mClickPointY;
    private float mClickPointZ;
    
    private DC3DTransform mTmpMat = new DC3DTransform();
    private DC3DVec4f mP1Vec = new DC3DVec4f();
    private DC3DVec4f mP2Vec = new DC3DVec4f();
    
    public float getClickPointX() { return mClickPointX; }
    public float getClickPointY() { return mClickPointY; }
    public float getClickPointZ() { return mClickPointZ; }
	

    // Unprojects a screen point onto the horizontal plane at height planeAtY
    public void unprojectPoint(int mouseX, int mouseY, int dispWidth, int dispHeight, DC3DCamera camera, float planeAtY) {
        float px = 0.0f, py = 0.0f;
        
        float aspect = 1.0f * GLRenderer._width / GLRenderer._height;
    
    	// Calculate unprojected point in 3D given the position on the screen.
        px = aspect * (((float)mouseX)/(0.5f*(float)dispWidth) - 1.0f);
        py = -(1.0f * mouseY/(0.5f*(float)dispHeight) - 1.0f); // Reverse Y axis
    
    	float invFovy = 1.0f / camera.getProjectionTransform()[5];

    	py *= invFovy;
    	px *= invFovy;
    	
    	py = -py;
    	px = -px;
    	
        // The inverted camera transform carries points from view space to world space.
        mTmpMat.copyFrom(camera.getCameraTransform());
        mTmpMat.invert();
        
        // Transform unprojected points to world space
        float vx = px, vy = py;
        float vz = 1;
        
        // Two points on the ray, at depths 10 and 1000, give its direction once both are in world
        // space.
        mP1Vec.x = -vx * 10;
        mP1Vec.y = -vy * 10;
        mP1Vec.z = -vz * 10;
        
        mP1Vec.w = 1;
        mTmpMat.transform(mP1Vec);
    
        mP2Vec.x = -vx * 1000;
        mP2Vec.y = -vy * 1000;
        mP2Vec.z = -vz * 1000;
        
        mP2Vec.w = 1;
        mTmpMat.transform(mP2Vec);
        
        // Calculate intersection point with plane
        float t = (planeAtY-mP1Vec.y)/(mP2Vec.y - mP1Vec.y);
    	float x = mP1Vec.x + (mP2Vec.x-mP1Vec.x) * t;
    	float z = mP1Vec.z + (mP2Vec.z-mP1Vec.z) * t;
    	
    	mClickPointX = x; mClickPointY = planeAtY; mClickPointZ = z;
    }
}
