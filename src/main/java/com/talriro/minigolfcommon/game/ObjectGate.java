/*
 * Models an obstacle whose moving part rises and falls on a fixed timed cycle, with a physics box
 * that follows it. loadMesh fills the shared meshes and the scaled dimensions, which the
 * constructor reads to size the box and precompute bounding spheres, so loadMesh must run first.
 * addToBackgroundSceneManager creates two scene nodes that last as long as the object. update
 * advances a four-state timer and moves the box when the part crosses half height, and render
 * re-places the moving part's node at the current elevation.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectGate extends ObjectGeneric
{
	/**
	 * Shared by every instance and set only by loadMesh; null until then.
	 */
	public static DC3DMesh smMesh = null;
	public static DC3DMesh smMovingPartMesh = null;
	public static DC3DMesh smCollisionMesh = null;
	
	protected DC3DSceneNode mSceneNodeMain = null;
	protected DC3DSceneNode mSceneNodeSecondary = null;
	
	/**
	 * Bounding sphere of the moving part at zero elevation, in world space; render shifts its Y by
	 * the current elevation.
	 */
	protected float mMovingPartBoundingX;
	protected float mMovingPartBoundingY;
	protected float mMovingPartBoundingZ;
	protected float mMovingPartBoundingRadius;
	
	private int mState;
	private int mTimer;
	/**
	 * Whether the physics box was last placed low, so update calls setBox only when the
	 * half-height threshold is crossed; starts false.
	 */
	private boolean isDown;
	
	/**
	 * Index of this object's animated physics body, passed to every PhysicsAPI call.
	 */
	private int mIndex;
	
	private static final int STATE_DOWN = 0;
	private static final int STATE_MOVING_UP = 1;
	private static final int STATE_UP = 2;
	private static final int STATE_MOVING_DOWN = 3;
	
	/**
	 * Time each state lasts, in the units of the delta given to update; one full cycle takes at
	 * least 2000+500+2000+200 = 4700.
	 */
	private static final int STATE_DOWN_DURATION = 2000;
	private static final int STATE_MOVING_UP_DURATION = 500;
	private static final int STATE_UP_DURATION = 2000;
	private static final int STATE_MOVING_DOWN_DURATION = 200;
	
	/**
	 * Height the moving part reaches; this and the box statics stay 0 until loadMesh scales them
	 * by WORLD_SCALE.
	 */
	private static float MAX_EVEVATION;
	
	private static float BOX_DIM_X;
	private static float BOX_DIM_Y;
	private static float BOX_DIM_Z;
	private static float BOX_OFFSET_X;

	public ObjectGate(int index, float x, float y, float z, int rot)
	{
		super(5, x, y, z, rot);
		
		mIndex = index;

		float dimX = BOX_DIM_X;
		float dimY = BOX_DIM_Y;
		float dimZ = BOX_DIM_Z;
		
		// Rotations 1 and 3 swap the X and Z extents so the axis-aligned box matches the turned
		// model.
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
	 * Applies the main mesh's transform (translate, rotate about Y, scale) to the moving-part
	 * mesh, working in the shared Engine3D scratch transform and bounds, whose previous contents
	 * are overwritten.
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
	 * Linear in mTimer while moving. Example: MOVING_UP with mTimer 250 gives
	 * MAX_EVEVATION*250/500, half height; MOVING_DOWN with mTimer 100 gives MAX_EVEVATION -
	 * MAX_EVEVATION*100/200, also half. update keeps mTimer within the duration, so the result
	 * stays between 0 and MAX_EVEVATION.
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
		byte meshData[] = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GATE);
		smMesh.createFromFile(meshData);
		
		smMovingPartMesh = new DC3DMesh();
		meshData = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GATE_DOOR);
		smMovingPartMesh.createFromFile(meshData);
		
		smCollisionMesh = new DC3DMesh();
		meshData = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_GATE_COLLISION_MESH);
		smCollisionMesh.createFromFile(meshData);
		
		// Assigned after the meshes load; an instance built before this call would get a
		// zero-sized box.
		MAX_EVEVATION = 40.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_X = 5.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_Y = 40.0f * GameEngine.WORLD_SCALE;
		BOX_DIM_Z = 80.0f * GameEngine.WORLD_SCALE;
		BOX_OFFSET_X = 0.0f * GameEngine.WORLD_SCALE;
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
	 * Places the physics box at the object's position, shifted by BOX_OFFSET_X along an axis
	 * chosen by the rotation and raised by BOX_DIM_Y when not down. Rotations outside 0 to 3 get
	 * no shift, and with this class's offset of 0 the shift is always zero.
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
	 * Resetting the timer drops any time beyond the old state's duration, so each state starts
	 * from 0.
	 */
	private void switchState(int newState)
	{
		mState = newState;
		mTimer = 0;
	}
	
	/**
	 * The main node's transform is set once here, while the moving part's node gets its transform
	 * in render. Must run before fixAlpha and render, which dereference both nodes.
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
	
	/**
	 * Copies drawing order and colour from the main node so the moving part is drawn the same way,
	 * for instance when the main node is faded.
	 */
	public void fixAlpha()
	{
		mSceneNodeSecondary.setDrawingOrder(mSceneNodeMain.getDrawingOrder());
		mSceneNodeSecondary.setColor(mSceneNodeMain.getColor());
		mSceneNodeSecondary.setColorEnabled(mSceneNodeMain.getColorEnabled());
	}

	/**
	 * Rebuilds the moving part's transform from identity every call instead of adding a node; the
	 * stored sphere is raised by the same elevation so the bounds follow the part.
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
		// Starts raised with the box raised, keeping isDown consistent with where the box actually
		// is.
		switchState(STATE_UP);
		isDown = false;
		setBox(false);
	}
	
	public void update(int delta)
	{
		// At most one state change per call, made before elevation is read, so a freshly switched
		// state reports its starting elevation.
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
		
		// move the collision box only when the door crosses half height
		if(ele > MAX_EVEVATION * 0.5f && isDown == true)
		{
			// With MAX_EVEVATION of 40*WORLD_SCALE the box goes up once the part passes
			// 20*WORLD_SCALE.
			setBox(false);
			isDown = false;
		}
		else if(ele <= MAX_EVEVATION * 0.5f && isDown == false)
		{
			// Exactly half height counts as down. Since isDown starts false and the default state
			// is DOWN, an update before any reset places the box low.
			setBox(true);
			isDown = true;
		}
	}
	
}
