/*
 * Base for course objects: holds position, type and rotation, and supplies default behaviour that
 * subclasses override, mostly empty. render adds a new scene node on each call, attaches getMesh,
 * positions it by translate, rotate about Y and scale, and hands it the bounding sphere stored by
 * calculateBoundingSphere. A subclass must therefore compute that sphere after its mesh is loaded.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectGeneric
{
	public float mX;
	public float mY;
	public float mZ;
	public int mType;
	public int mRotation;

	protected float mBoundingX;
	protected float mBoundingY;
	protected float mBoundingZ;
	protected float mBoundingRadius;
	
	public ObjectGeneric(int type, float x, float y, float z, int rot)
	{
		mType = type;
		mX = x;
		mY = y;
		mZ = z;
		mRotation = rot;
		// -1 marks the sphere as not yet computed until calculateBoundingSphere runs.
		mBoundingRadius = -1.0f;
	}

	public float getCorrectionX()
	{
		return 0.0f;
	}
	
	public float getCorrectionZ()
	{
		return 0.0f;
	}

	public  DC3DMesh getMesh()
	{
		return null;
	}

	public  DC3DMesh getCollisionMesh()
	{
		return null;
	}

	public boolean isInIllegalArea(float bx, float by, float bz)
	{
		return false;
	}
	
	public void update(int delta)
	{
	}
	
	public void addToBackgroundSceneManager(DC3DSceneManager manager)
	{
	}
	
	public void fixAlpha()
	{
	}

	/**
	 * Each call adds another node to the engine's scene manager; with the base getMesh the node
	 * gets a null mesh.
	 */
	public void render(Engine3D engine)
	{
		DC3DSceneNode node = engine.getSceneManager().addNode();
		node.attachMesh(getMesh());
		node.getTransform().postTranslateFast(mX, mY, mZ);
		if(mRotation > 0)
		{
			node.getTransform().postRotate(mRotation * 0.25f, 0, 1, 0);
		}
		node.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		setBoundingSphere(node);
	}

	/**
	 * Calls the overridable getMesh, so it yields a real sphere only once the subclass mesh is
	 * loaded; works through the shared Engine3D scratch transform and bounds.
	 */
	protected void calculateBoundingSphere()
	{
		Engine3D.mTempTransform.setIdentity();
		Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
		if(mRotation > 0)
		{
			Engine3D.mTempTransform.postRotate(mRotation * 0.25f, 0, 1, 0);
		}
		Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		Engine3D.mTempBounds.calculateFromMesh(getMesh(), Engine3D.mTempTransform);
		
		mBoundingX = Engine3D.mTempBounds.mX;
		mBoundingY = Engine3D.mTempBounds.mY;
		mBoundingZ = Engine3D.mTempBounds.mZ;
		mBoundingRadius = Engine3D.mTempBounds.mRadius;
	}
	
	public void renderParticles(Engine3D engine)
	{
	}

	public void reset()
	{
	}
	
	protected void setBoundingSphere(DC3DSceneNode node)
	{
		node.setBoundingSphere(mBoundingX, mBoundingY, mBoundingZ, mBoundingRadius);
	}

	/**
	 * Only moves the position; the stored bounding sphere keeps the old location until
	 * calculateBoundingSphere runs again.
	 */
	public void setPos(float x, float y, float z)
	{
		mX = x;
		mY = y;
		mZ = z;
	}
}
