/*
 * A lid over a hole, backed by an animated physics body with sphere geometry. removeFromHole moves
 * the body away and marks the lid open, after which update counts mTimer down to 0 and render
 * fades the mesh out, then stops drawing it. placeOnHole puts the body back and restores full
 * opacity.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectHoleLid extends ObjectGeneric
{
	/**
	 * Fade length, in the units of update's delta; mTimer at this value means fully visible.
	 */
	private static final int FADE_OUT_TIME = 1000;
	
	private int mTimer;
	private boolean mIsOpen;
	
	public static DC3DMesh smMesh = null;
	
	private int mPhysicsIndex;

	ObjectHoleLid(int physicsIndex, float x, float y, float z)
	{
		super(50, x, y, z, 0);
		
		float radius = 40.0f * GameEngine.WORLD_SCALE;
		mPhysicsIndex = physicsIndex;
		
		PhysicsAPI.addSphereGeometryToAnimatedBody(mPhysicsIndex, radius, 0);
		PhysicsAPI.setAnimatedBodyActive(mPhysicsIndex, true);
		mIsOpen = false;
		mTimer = FADE_OUT_TIME;

		calculateBoundingSphere();
	}
	
	public static void loadMesh()
	{
		smMesh = new DC3DMesh();
		byte meshData[] = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_HOLE_LID);
		smMesh.createFromFile(meshData);
	}
	
	public  DC3DMesh getMesh()
	{
		return smMesh;
	}
	
	public void placeOnHole()
	{
		PhysicsAPI.setAnimatedBodyActive(mPhysicsIndex, true);
		// The body sits 6*WORLD_SCALE below the lid's stored Y.
		PhysicsAPI.setAnimatedBodyPosition(mPhysicsIndex, mX, mY - 6.0f * GameEngine.WORLD_SCALE, mZ);
		mIsOpen = false;
		mTimer = FADE_OUT_TIME;
	}
	
	public void removeFromHole()
	{
		// park the physics body far below the course
		PhysicsAPI.setAnimatedBodyPosition(mPhysicsIndex, 0, -100, 0);
		mIsOpen = true;
	}
	
	public void render(Engine3D engine)
	{
		if(mTimer > 0)
		{
			DC3DSceneNode node = engine.getSceneManager().addNode();
			node.attachMesh(getMesh());
			node.getTransform().postTranslateFast(mX, mY, mZ);
			if(mRotation > 0)
			{
				node.getTransform().postRotate(mRotation * 0.25f, 0, 1, 0);
			}
			node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
			
			// At a full timer no colour is set and the node keeps its default. Example: mTimer 500
			// gives alpha 500*255/1000 = 127 and colour 0x7FFFFFFF, white with alpha in the top
			// byte.
			if(mTimer < FADE_OUT_TIME)
			{
				node.setColorEnabled(true);
				int alpha = (mTimer * 255) / FADE_OUT_TIME;
				int color =0xffffff | (alpha << 24);
				node.setColor(color);
			}
			setBoundingSphere(node);
		}
	}
	
	public void update(int delta)
	{
		if(mIsOpen)
		{
			// Clamped at 0, which render treats as hidden.
			mTimer = Math.max(mTimer - delta, 0);
		}
	}
}
