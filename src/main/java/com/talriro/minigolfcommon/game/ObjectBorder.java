/*
 * Places a course border piece drawn with one mesh shared by every instance and loaded once by
 * loadMesh. Its transform is a translate, then an optional turn about Y by 0.25 times the
 * rotation, then a scale whose X grows with the width. calculateBoundingSphere and render build
 * this same sequence, so they must change together. The constructor computes the bounding sphere
 * through getMesh, so loadMesh has to run before any piece is created.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectBorder extends ObjectGeneric {
    public static DC3DMesh smMesh;
    /**
     * Multiplies the X scale; e.g. width 3 gives 30 times WORLD_SCALE along X.
     */
    private int mWidth;

    public ObjectBorder(int width, float px, float py, float pz, int rotation) {
        super(7, px, py, pz, rotation);        

        mWidth = width;

        calculateBoundingSphere();
    }

    public static void loadMesh() {
        smMesh = new DC3DMesh();
        byte[] meshData = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_BORDER_PIECE);
        smMesh.createFromFile(meshData);
    }

    @Override
	protected void calculateBoundingSphere() {
		// Use bounding sphere of mesh
		Engine3D.mTempTransform.setIdentity();
        Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
		// A rotation of 0 or below skips the turn.
		if(mRotation > 0) {
		    Engine3D.mTempTransform.postRotate(0.25f * mRotation, 0f, 1f, 0f);
		}
        Engine3D.mTempTransform.postScale(
                10.0f * mWidth * GameEngine.WORLD_SCALE,
                8.0f * GameEngine.WORLD_SCALE,
                4.0f * GameEngine.WORLD_SCALE);
        Engine3D.mTempBounds.calculateFromMesh(getMesh(), Engine3D.mTempTransform);
		mBoundingX = Engine3D.mTempBounds.mX;
		mBoundingY = Engine3D.mTempBounds.mY;
		mBoundingZ = Engine3D.mTempBounds.mZ;
		mBoundingRadius = Engine3D.mTempBounds.mRadius;
	}
	
    @Override
    public DC3DMesh getCollisionMesh() {
    	return smMesh;
    }
    
    @Override
    public DC3DMesh getMesh() { return smMesh; }

    public int getWidth() { return mWidth; }

    @Override
    public void render(Engine3D engine) {
        // Each call adds a new node to the scene manager.
        DC3DSceneNode node = engine.getSceneManager().addNode();
        node.attachMesh(getMesh());
        node.getTransform().postTranslateFast(mX, mY, mZ);
        if(mRotation > 0) {
            node.getTransform().postRotate(0.25f * mRotation, 0f, 1f, 0f);
        }
        node.getTransform().postScale(
            10.0f * mWidth * GameEngine.WORLD_SCALE,
            8.0f * GameEngine.WORLD_SCALE,
            4.0f * GameEngine.WORLD_SCALE);

        setBoundingSphere(node);
    }
}
