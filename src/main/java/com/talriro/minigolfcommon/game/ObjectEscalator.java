/*
 * Draws a moving staircase as a row of step nodes that run from the object's position toward a
 * scaled end point along one world axis and climb as they go. update advances a shared offset,
 * mMovement, that wraps at one step spacing. render places each step at its index times the
 * spacing plus that offset, so the steps appear to slide toward the end while new ones enter at
 * the start. The rotation picks both the axis and its direction.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

public class ObjectEscalator
extends ObjectGeneric
{
    /**
     * End point in world units, since the constructor scales the integer inputs by WORLD_SCALE.
     * render reads only the X or Z part; the climb comes from the fixed 0.4 slope instead of
     * mEndY.
     */
    private float mEndX, mEndY, mEndZ;
    
    private static DC3DMesh smMesh;
    
    private int mTimer;
    
    final float STEP_DISTANCE = 30.0f;
    
    /**
     * Distance the first step has slid past the start, in scaled units; update keeps it below one
     * step spacing.
     */
    private float mMovement;
    
    public ObjectEscalator(
            float i_x, 
            float i_y, 
            float i_z, 
            int i_endX, 
            int i_endY, 
            int i_endZ,
            int i_rotation)
    {
        super(102, i_x, i_y, i_z, i_rotation);
        
        mEndX = i_endX * GameEngine.WORLD_SCALE;
        mEndY = i_endY * GameEngine.WORLD_SCALE;
        mEndZ = i_endZ * GameEngine.WORLD_SCALE;
    }
    
    //------------------------------------------------------------
    public static void loadMesh()
    {
    }
    
    //------------------------------------------------
    @Override
    public DC3DMesh getMesh() {
        return ObjectBorder.smMesh;
    }

    //------------------------------------------------
    @Override
    public void render( Engine3D i_engine3D ) 
    {
        float stepDistance = STEP_DISTANCE * GameEngine.WORLD_SCALE;
        DC3DSceneNode node;
        int direction;
        float distance;
        float position;
        
        int numberOfSteps;
        // Rotations 0 and 2 run along X (2 toward -X), 1 and 3 along Z (1 toward -Z); any other
        // value matches no case and draws nothing.
        switch (mRotation)
        {
        case 0 :
            // Fall through
        case 2 :
            distance = Math.abs(mEndX - mX);
            // One step more than the whole spacings that fit, so the sliding offset leaves no gap
            // at the far end; e.g. distance 100 and spacing 30 gives 4 steps.
            numberOfSteps = (int) (distance / stepDistance) + 1;
            
            for (int i = 0; i < numberOfSteps; i++)
            {
                position = i * stepDistance + mMovement;
                // Steps that slid to or past the end are dropped; with offset 15 the positions 15,
                // 45, 75 and 105 keep only the first three.
                if (position >= distance)
                {
                    continue;
                }
                
                node = i_engine3D.getSceneManager().addNode();
                node.attachMesh( getMesh());

                direction = 1;
                if (mRotation == 2)
                {
                    direction = -1;
                }

                // Each step rises 0.4 units for every unit travelled along the axis.
                node.getTransform().postTranslateFast(
                        mX + direction * position, 
                        mY + 0.4f * position, 
                        mZ);

                // Rotate mesh (optional)
                if (mRotation > 0)
                {
                    node.getTransform().postRotate(
                            0.25f * mRotation, 
                            0.0f, 1.0f, 0.0f);
                }

                // Scale mesh
                node.getTransform().postScale(
                        5.0f * GameEngine.WORLD_SCALE,
                        2.5f * GameEngine.WORLD_SCALE,
                        50.0f * GameEngine.WORLD_SCALE);
            }
            break;
            
        case 1 :
            // Fall through
        case 3 :
            distance = Math.abs(mEndZ - mZ);
            numberOfSteps = (int) (distance / stepDistance) + 1;
            for (int i = 0; i < numberOfSteps; i++)
            {
                position = i * stepDistance + mMovement;
                if (position >= distance)
                {
                    continue;
                }
                
                node = i_engine3D.getSceneManager().addNode();
                node.attachMesh( getMesh());

                direction = 1;
                if (mRotation == 1)
                {
                    direction = -1;
                }

                node.getTransform().postTranslateFast(
                        mX, 
                        mY + 0.4f * position, 
                        mZ + direction * position);

                // Rotate mesh (optional)
                if (mRotation > 0)
                {
                    node.getTransform().postRotate(
                            0.25f * mRotation, 
                            0.0f, 1.0f, 0.0f);
                }

                // Scale mesh
                node.getTransform().postScale(
                        5.0f * GameEngine.WORLD_SCALE,
                        2.5f * GameEngine.WORLD_SCALE,
                        50.0f * GameEngine.WORLD_SCALE);
            }
            break;
        }
    }

    //------------------------------------------------
    /**
     * 
     * @param elapsedMillis elapsed time since last update in milliseconds
     */
    @Override
    public void update(int elapsedMillis)
    {
        mTimer += elapsedMillis;
        // Slides at 0.01 scaled units per millisecond, i.e. 10 per second.
        mMovement += 0.01f * elapsedMillis;
        float stepDistance = STEP_DISTANCE * GameEngine.WORLD_SCALE;
        if (mMovement >= stepDistance)
        {
            // Subtracting one spacing moves each step onto the spot the step before it held, so
            // the row looks continuous across the wrap.
            mMovement -= stepDistance;
        }
    }
}
