package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * Pick-up drawn with the shared mesh. Collecting it only clears the active flag, so the coin stays
 * in the level and reset makes it visible again.
 */
public class ObjectCoin
extends ObjectGeneric
{
    // The time of the coin
    private int mTimer;
    
    // State may be active or non-active, i.e. when collected
    private boolean mIsActive = true;
    
    // The radius of the item
    private static final float RADIUS = 30.0f;    
    
    // Single mesh for all coins as they are all the same
    public static DC3DMesh smMesh;
    
    //----------------------------------------------------------
    public ObjectCoin(float x, float y, float z) {
        
        // Type 9 with no rotation. The centre is lifted 23 world-scaled units above the given
        // height, and both collision and drawing use that raised point.
        super( 9, 
                x, 
                y + 23.0f * GameEngine.WORLD_SCALE, 
                z, 
                0);
        
        calculateBoundingSphere();
    }
    
    //----------------------------------------------------------
    /** Loads mesh
     * 
     */
    public static void loadMesh()
    {
        smMesh = new DC3DMesh();
        byte data[] =  Toolkit.getResourceBytes( ResourceIDs.RID_MESH_PICKUP_CHECKPOINT);
        smMesh.createFromFile( data);
    }
    
    //-------------------------------------------------------
    /** Determines if the player collided with the item.
     * 
     * @param i_curPosX
     * @param i_curPosY
     * @param i_curPosZ
     * @return 
     */
    public boolean collides(float i_curPosX, float i_curPosY, float i_curPosZ)
    {
        float diffX = mX - i_curPosX;
        float diffZ = mZ - i_curPosZ;
        
        float couponRadius = RADIUS * GameEngine.WORLD_SCALE;
        
        float radius = couponRadius + 0.5f * GameEngine.BALL_DIAMETER;
        // Cylinder test. The horizontal distance is compared squared against the coin radius plus
        // the ball radius, which avoids a square root. The vertical band spans 1.5 coin radii on
        // each side of the centre: with a scale of 1, that is 45 units up and 45 down.
        if ( diffX * diffX + diffZ * diffZ < radius * radius &&
             i_curPosY >= mY - 1.5f * couponRadius &&
             i_curPosY <= mY + 1.5f * couponRadius)
        {
            return true;
        }
        return false;
    }
    
    //---------------------------------------------------------
    @Override
    public DC3DMesh getMesh() 
    {
        return smMesh;
    }
    
    //-------------------------------------------------------
    /** Determines if item is active or not.
     * 
     * @return 
     */
    public boolean isActive()
    {
        return mIsActive;
    }
    
    //---------------------------------------------------------
    @Override
    public void render(Engine3D i_engine3D) {
        
        // Only need to render if active
        if (!mIsActive)
        {
            return;
        }
        
        DC3DSceneNode node = i_engine3D.getSceneManager().addNode();
        node.attachMesh(getMesh());
        
        // Add transformations for this object
        node.getTransform().postTranslateFast(mX, mY, mZ);
        // The spin grows by 0.0002 per elapsed millisecond, so it reaches 1.0 after 5000 ms. The
        // rotation sits between the translate and the scale, so the coin turns about its own
        // centre.
        node.getTransform().postRotate(0.0002f * mTimer, 0.0f, 1.0f, 0.0f);
        node.getTransform().postScale(
                GameEngine.WORLD_SCALE, 
                GameEngine.WORLD_SCALE, 
                GameEngine.WORLD_SCALE);
        
        // Also need the radius of the item
        setBoundingSphere( node);
    }

    //-------------------------------------------------------------
    @Override
    public void reset() {
        setActive( true);
        // Restores visibility and restarts the spin from angle 0.
        mTimer = 0;
    }

    //------------------------------------------------------------------
    /** Sets the state of the coin.
     * 
     * @param i_isActive 
     */
    public void setActive(boolean i_isActive) 
    {
        this.mIsActive = i_isActive;
    }
    
    //--------------------------------------------------------------
    /**
     * 
     * @param elapsedMillis elapsed time since last update in milliseconds
     */
    @Override
    public void update(int elapsedMillis)
    {
        mTimer += elapsedMillis;
    }
}
