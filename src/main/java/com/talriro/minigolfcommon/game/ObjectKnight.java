/*
 * Drives an obstacle with a fixed body mesh and a moving part that rises to 15*WORLD_SCALE and
 * falls back on a timed four-state cycle, with an animated physics box offset from the object's
 * centre. loadMesh must run before construction, since the constructor sizes the box from its
 * statics and computes both bounding spheres from the meshes. Scene nodes come from
 * addToBackgroundSceneManager and are reused by render. update steps the cycle and moves the box
 * at half height, and getState exposes the current state.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectKnight extends ObjectGeneric
{
	/**
	 * Shared by every instance; null until loadMesh runs.
	 */
	public static DC3DMesh smMesh = null;
	public static DC3DMesh smMovingPartMesh = null;
	public static DC3DMesh smCollisionMesh = null;
	
	protected DC3DSceneNode mSceneNodeMain = null;
	protected DC3DSceneNode mSceneNodeSecondary = null;
	
	/**
	 * Moving part's bounding sphere at zero elevation; render adds the elevation to Y.
	 */
	protected float mMovingPartBoundingX;
	protected float mMovingPartBoundingY;
	protected float mMovingPartBoundingZ;
	protected float mMovingPartBoundingRadius;
	
	private int mState;
	private int mTimer;
	/**
	 * Where the box was last put, so setBox runs only on a crossing; false at construction.
	 */
	private boolean isDown;
	
	private int mIndex;
	
	/**
	 * Public so callers of getState can compare against them.
	 */
	public static final int STATE_DOWN = 0;
	public static final int STATE_MOVING_UP = 1;
	public static final int STATE_UP = 2;
	public static final int STATE_MOVING_DOWN = 3;
	
	/**
	 * Durations in update's delta units; a full cycle lasts at least 4700.
	 */
	private static final int STATE_DOWN_DURATION = 2000;
	private static final int STATE_MOVING_UP_DURATION = 500;
	private static final int STATE_UP_DURATION = 2000;
	private static final int STATE_MOVING_DOWN_DURATION = 200;
	
	/**
	 * Peak height of the moving part; zero until loadMesh.
	 */
	private static float MAX_EVEVATION;
	
	private static float BOX_DIM_X;
	private static float BOX_DIM_Y;
	private static float BOX_DIM_Z;
	private static float BOX_OFFSET_X;

	public ObjectKnight(int index, float x, float y, float z, int rot)
	{
		super(10, x, y, z, rot);
		
		mIndex = index;

		float dimX = BOX_DIM_X;
		float dimY = BOX_DIM_Y;
		float dimZ = BOX_DIM_Z;
		
		// For rotations 1 and 3 the box's X and Z extents are swapped to follow the turned model.
		if(rot == 1 || rot == 3)
		{
			dimX = BOX_DIM_Z;
			dimZ = BOX_DIM_X;
		}
		
		PhysicsAPI.addBoxGeometryToAnimatedBody(index, dimX, dimY, dimZ, 2);
		PhysicsAPI.setAnimatedBodyActive(index, true);
		
		calculateBoundingSphere();
		calculateMovingPartBoundingSphere();
	}
	
	/**
	 * Computes the sphere with the same translate, rotate and scale as the body, through the
	 * shared Engine3D scratch objects.
	 */
	private void calculateMovingPartBoundingSphere()
	{
		Engine3D.mTempTransform.setIdentity();
		Engine3D.mTempTransform.postTranslateFast(mX, mY, mZ);
		if(mRotation > 0)
		{
			Engine3D.mTempTransform.postRotate(mRotation * 0.25f, 0, 1, 0);
		}
		Engine3D.mTempTransform.postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		Engine3D.mTempBounds.calculateFromMesh(smMovingPartMesh, Engine3D.mTempTransform);
		
		mMovingPartBoundingX = Engine3D.mTempBounds.mX;
		mMovingPartBoundingY = Engine3D.mTempBounds.mY;
		mMovingPartBoundingZ = Engine3D.mTempBounds.mZ;
		mMovingPartBoundingRadius = Engine3D.mTempBounds.mRadius;
	}

	/**
	 * Example: MOVING_UP with mTimer 250 gives 15*WORLD_SCALE*250/500 = 7.5*WORLD_SCALE;
	 * MOVING_DOWN with mTimer 50 gives 15*WORLD_SCALE*(1 - 50/200) = 11.25*WORLD_SCALE.
	 */
	private float getElevation()
	{
		float ele = 0.0f;
		switch(mState)
		{
			case STATE_DOWN:
				ele = 0.0f;
				break;
			case STATE_MOVING_UP:
				ele = (MAX_EVEVATION * mTimer) / STATE_MOVING_UP_DURATION;
				break;
			case STATE_UP:
				ele = MAX_EVEVATION;
				break;
			case STATE_MOVING_DOWN:
				ele = MAX_EVEVATION - ((MAX_EVEVATION * mTimer) / STATE_MOVING_DOWN_DURATION);
				break;
		}
		return ele;
	}

	//------------------------------------------------
	//			static methods
	//------------------------------------------------

	public static void loadMesh()
	{
		smMesh = new DC3DMesh();
		byte meshData[] = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_KNIGHT_BODY);
		smMesh.createFromFile(meshData);
		
		smMovingPartMesh = new DC3DMesh();
		meshData = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_KNIGHT_HANDS);
		smMovingPartMesh.createFromFile(meshData);
		
		smCollisionMesh = new DC3DMesh();
		meshData = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_KNIGHT_COLLISION_MESH);
		smCollisionMesh.createFromFile(meshData);
		
		MAX_EVEVATION = 15.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_X = 5.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_Y = 40.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_Z = 50.0f * GameEngine.WORLD_SCALE;
		// A non-zero offset, so setBox moves the box 22*WORLD_SCALE away from the centre.
		BOX_OFFSET_X = 22.0f * GameEngine.WORLD_SCALE;
	}

	public DC3DMesh getCollisionMesh()
	{
		return smCollisionMesh;
	}
	
	public  DC3DMesh getMesh()
	{
		return smMesh;
	}

	/**
	 * Shifts the box by BOX_OFFSET_X: rotation 0 toward -X, 1 toward +Z, 2 toward +X, 3 toward -Z,
	 * and no shift for any other value. When not down it is also raised by BOX_DIM_Y.
	 */
	private void setBox(boolean down)
	{
		float correctionX = 0.0f;
		float correctionZ = 0.0f;
		switch(mRotation)
		{
			case 0:
				correctionX -= BOX_OFFSET_X;
				break;
			case 1:
				correctionZ += BOX_OFFSET_X;
				break;
			case 2:
				correctionX += BOX_OFFSET_X;
				break;
			case 3:
				correctionZ -= BOX_OFFSET_X;
		}
		
		if(down)
		{
			PhysicsAPI.setAnimatedBodyPosition(mIndex, mX + correctionX, mY, mZ + correctionZ);
		}
		else
		{
			PhysicsAPI.setAnimatedBodyPosition(mIndex, mX + correctionX, mY + BOX_DIM_Y, mZ + correctionZ);
		}
	}
	
	/**
	 * Restarts the timer at 0, discarding any overshoot of the finished state.
	 */
	private void switchState(int newState)
	{
		mState = newState;
		mTimer = 0;
	}
	
	/**
	 * Must precede render and fixAlpha; the main node's transform is fixed here, the secondary one
	 * is rebuilt per frame.
	 */
	public void addToBackgroundSceneManager(DC3DSceneManager manager)
	{
		mSceneNodeMain = manager.addNode();
		mSceneNodeMain.attachMesh(smMesh);
		mSceneNodeMain.getTransform().postTranslateFast(mX, mY, mZ);
		if(mRotation > 0)
		{
			mSceneNodeMain.getTransform().postRotate(mRotation * 0.25f, 0, 1, 0);
		}
		mSceneNodeMain.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		setBoundingSphere(mSceneNodeMain);
		mSceneNodeMain.setDrawingOrder(1);
		
		mSceneNodeSecondary = manager.addNode();
		mSceneNodeSecondary.attachMesh(smMovingPartMesh);
		mSceneNodeSecondary.setDrawingOrder(1);
	}
	
	public void fixAlpha()
	{
		// Does nothing when the nodes haven't been created yet.
		if(mSceneNodeSecondary != null)
		{
			mSceneNodeSecondary.setDrawingOrder(mSceneNodeMain.getDrawingOrder());
			mSceneNodeSecondary.setColor(mSceneNodeMain.getColor());
			mSceneNodeSecondary.setColorEnabled(mSceneNodeMain.getColorEnabled());
		}
	}

	/**
	 * Resets and rebuilds the secondary transform each call so elevation changes don't accumulate.
	 */
	public void render(Engine3D engine)
	{
		mSceneNodeSecondary.getTransform().setIdentity();
		
		float elevation = getElevation();
		mSceneNodeSecondary.getTransform().postTranslateFast(mX, mY + elevation, mZ);
		if(mRotation > 0)
		{
			mSceneNodeSecondary.getTransform().postRotate(mRotation * 0.25f, 0, 1, 0);
		}
		mSceneNodeSecondary.getTransform().postScale(GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE, GameEngine.WORLD_SCALE);
		
		mSceneNodeSecondary.setBoundingSphere(mMovingPartBoundingX, mMovingPartBoundingY + elevation, mMovingPartBoundingZ, mMovingPartBoundingRadius);
	}
	
	public void reset()
	{
		// Begins the cycle raised, with the box placed to match.
		switchState(STATE_UP);
		isDown = false;
		setBox(false);
	}
	
	public void update(int delta)
	{
		// One state transition per call at most, so a delta longer than a state's duration still
		// advances only one state.
		mTimer += delta;
		switch(mState)
		{
			case STATE_DOWN:
				if(mTimer > STATE_DOWN_DURATION) switchState(STATE_MOVING_UP);
				break;
			case STATE_MOVING_UP:
				if(mTimer > STATE_MOVING_UP_DURATION) switchState(STATE_UP);
				break;
			case STATE_UP:
				if(mTimer > STATE_UP_DURATION) switchState(STATE_MOVING_DOWN);
				break;
			case STATE_MOVING_DOWN:
				if(mTimer > STATE_MOVING_DOWN_DURATION) switchState(STATE_DOWN);
				break;
		}
		
		float ele = getElevation();
		if(ele > MAX_EVEVATION * 0.5f && isDown == true)
		{
			setBox(false);
			isDown = false;
		}
		else if(ele <= MAX_EVEVATION * 0.5f && isDown == false)
		{
			// Exactly half height counts as down; an update before reset, in the default DOWN
			// state, places the box low.
			setBox(true);
			isDown = true;
		}
	}

	/**
	 * Returns one of the STATE_ constants.
	 */
	public int getState()
	{
		return mState;
	}
	
}
