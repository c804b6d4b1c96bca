package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * Trap that alternates between on and off phases. An off duration of zero or less keeps it on. Its
 * illegal area yields corrections that push the ball out along one axis.
 */
public class ObjectFiretrap
extends ObjectGeneric
{
	// Radius of the firetrap
	private static final float RADIUS = 25.0f;
	
	// The time on
	private int mDurationOn;
	
	// The time off
	private int mDurationOff;
	
	// The time of the firetrap
	private int mTimer;
	
	// State is on or off
	private boolean mIsOn;
	
    // The correction in the x direction
    private float mCorrectionX;

    // The correction in the z direction
    private float mCorrectionZ;
	
	// Single mesh for the firetrap as they are all the same
	public static DC3DMesh smMeshOn;
	public static DC3DMesh smMeshOff;
	
	//----------------------------------------------------------
	public ObjectFiretrap( 
			float i_x, 
			float i_y, 
			float i_z, 
			int i_durationOn, 
			int i_durationOff, 
			int i_rotation)
	{
		super( 11, i_x, i_y, i_z, i_rotation);
		
		// Durations are given in seconds and stored in milliseconds.
		mDurationOn = i_durationOn * 1000;
		mDurationOff = i_durationOff * 1000;
		
		// Initially on
		mIsOn = true;
		
        calculateBoundingSphere();
	}
    
	public static float getHeight()
	{
		float scale = 75.0f * 0.5f * GameEngine.WORLD_SCALE;
		// Height and width use the same formula: ball diameter × 37.5 × WORLD_SCALE. With a
		// diameter of 1 and a scale of 1, that is 37.5.
		return 2.0f * (GameEngine.BALL_DIAMETER * 0.5f) * scale;
	}  
	
	public static float getWidth()
	{
		float scale = 75.0f * 0.5f * GameEngine.WORLD_SCALE;
		return 2.0f * (GameEngine.BALL_DIAMETER * 0.5f) * scale;
	}
	
    //----------------------------------------------------------
    /** Loads mesh
     * 
     */
    public static void loadMesh()
    {
        smMeshOn = new DC3DMesh();
        byte data[] =  Toolkit.getResourceBytes( ResourceIDs.RID_MESH_FIRETRAP_ON);
        smMeshOn.createFromFile( data);

        smMeshOff = new DC3DMesh();
        data =  Toolkit.getResourceBytes( ResourceIDs.RID_MESH_FIRETRAP_OFF);
        smMeshOff.createFromFile( data);
    }
	
    //-------------------------------------------------------
    /** Determines if the player collided with the firetrap.
     * 
     * @param i_curPosX
     * @param i_curPosY
     * @param i_curPosZ
     * @return 
     */
    public boolean collides(float i_curPosX, float i_curPosY, float i_curPosZ)
    {
    	// The vertical test is one-sided. Any position below 10 units above the centre counts,
    	// with no lower bound.
    	float boxHeight = 10.0f * GameEngine.WORLD_SCALE;
        float diffX = mX - i_curPosX;
        float diffZ = mZ - i_curPosZ;
        
        float objectRadius = RADIUS * GameEngine.WORLD_SCALE;
        
        // Note that we add the ball radius in such a way 
        // to make sure that the ball barely touches the cylinder
        float radius = objectRadius + 0.5f * GameEngine.BALL_DIAMETER;
        if ( diffX * diffX + diffZ * diffZ < radius * radius
        	&& i_curPosY < mY + boxHeight
        )
        {
            return true;
        }
        return false;
    }
    
    //----------------------------------------------------------------------
    @Override
    public float getCorrectionX()
    {
        return mCorrectionX;
    }

    //----------------------------------------------------------------------
    @Override
    public float getCorrectionZ()
    {
        return mCorrectionZ;
    }
	
	//---------------------------------------------------------
	@Override
	public DC3DMesh getMesh() 
	{
		return smMeshOn;
	}
	
    //---------------------------------------------------------
    /** Is it always on, i.e. an off duration of zero or less indicates that.
     * 
     * @return 
     */
    public boolean isAlwaysOn()
    {
        return mDurationOff <= 0;
    }
	
	//---------------------------------------------------------------
    @Override
    public boolean isInIllegalArea( float i_x, float i_y, float i_z)
    {
        // Corrections are written only when the point is inside. Outside, the values from the last
        // hit remain.
        boolean inArea = false;
        
        float diffX = mX - i_x;
        float diffZ = mZ - i_z;
        
        float diamondMinOffset = 2.0f * GameEngine.WORLD_SCALE;
        float radius = RADIUS * GameEngine.WORLD_SCALE;
        float radiusExMar = radius + diamondMinOffset;
        
        // Note that we add the ball radius in such a way 
        // to make sure that the ball barely touches the diamond
        float diamondRadius = radiusExMar + 0.5f * GameEngine.BALL_DIAMETER;
        if ( diffX * diffX + diffZ * diffZ < diamondRadius * diamondRadius)
        {
            inArea = true;

            // As correction add the diff, i.e. make sure the diff goes to zero
            /*
             * Rotation 1 and 3 need negative corrections because of -Z
             * If danger area of Z-direction is changed to +, then always positive Z
             */
            mCorrectionX = 0.0f;
            mCorrectionZ = 0.0f;
            
            // The push adds the 2-unit margin plus a full ball diameter on top of the edge
            // distance.
            diamondMinOffset += GameEngine.BALL_DIAMETER;
            // The rotation picks the axis and sign. With a scale of 1, a ball diameter of 10 and
            // the ball at the centre under rotation 0, X gets 27 - 0 + 12 = 39. Rotations outside
            // 0 to 3 leave both corrections at zero.
            switch (mRotation)
            {
            case 0 :
                mCorrectionX = radiusExMar - diffX + diamondMinOffset;
                break;
            case 1 :
                mCorrectionZ = -radiusExMar + diffZ - diamondMinOffset;
                break;
            case 2 :
                mCorrectionX = -radiusExMar + diffX - diamondMinOffset;
                break;
            case 3 :
                mCorrectionZ = radiusExMar - diffZ + diamondMinOffset;
                break;
            }
        }
        return inArea;
    }

    //----------------------------------------------------------
    public boolean isOn()
    {
    	return mIsOn;
    }
    
	//--------------------------------------------------------------
	@Override
	public void render(Engine3D i_engine3D) {
	    
	    // The mesh drawn follows the current state; getMesh always returns the on mesh.
	    DC3DMesh mesh = isOn() ? smMeshOn : smMeshOff;
	    
		DC3DSceneNode node = i_engine3D.getSceneManager().addNode();
		node.attachMesh( mesh );

		// Add transformations for this object
		node.getTransform().postTranslateFast(
				mX, 
				mY + 3.0f * GameEngine.WORLD_SCALE, 
				mZ);
		node.getTransform().postScale(
				GameEngine.WORLD_SCALE, 
				GameEngine.WORLD_SCALE, 
				GameEngine.WORLD_SCALE);
		
		// Also need the radius of the item
		this.setBoundingSphere( node);
	}
	
	//---------------------------------------------------------------
	@Override
	public void reset() {
		mTimer = 0;
		mIsOn = true;
	}

	//---------------------------------------------------------------
    /**
     * 
     * @param i_state 
     */
	public void setInOn(boolean i_state)
	{
		// Starts the given phase with its full duration.
		mTimer = 0;
		mIsOn = i_state;
	}
	
	//--------------------------------------------------------------
	/**
	 * 
	 * @param elapsedMillis elapsed time since last update in milliseconds
	 */
	@Override
	public void update( int elapsedMillis)
	{
		// The timer advances even when the trap is always on. Phase changes require strictly
		// exceeding the duration, and the timer restarts at 0, so overshoot from the frame is
		// dropped.
		mTimer = mTimer + elapsedMillis;
        
        // If it is always on then never go to off
        if (isAlwaysOn())
        {
            return;
        }
        
		if (mIsOn)
		{
			if (mTimer > mDurationOn)
			{
				mTimer = 0;
				mIsOn = false;
			}
		}	
		else
		{
			if (mTimer > mDurationOff)
			{
				mTimer = 0;
				mIsOn = true;
			}
		}
	}
}
