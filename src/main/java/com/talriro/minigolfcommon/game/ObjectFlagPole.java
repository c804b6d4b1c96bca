package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * Checkpoint pole that fades out once the ball comes near. The timer holds at its full value until
 * removal, then counts down to zero.
 */
public class ObjectFlagPole
        extends ObjectGeneric {
    // If the player has passed the checkpoint then it will be removed.
    // But to make it fade out instead of removing it instantly, this flag will be used.
    private boolean mIsRemoved;

    // The time of the check point
    private int mTimer;
    // The time to fade out
    private final static int FADE_OUT_TIME = 800;

    // Single mesh for all check points as they are all the same
    public static DC3DMesh smMesh;

    //----------------------------------------------------------
    /**
     * @param i_x
     * @param i_y
     * @param i_z
     */
    ObjectFlagPole(float i_x, float i_y, float i_z) {

        super(51,
                i_x,
                i_y,
                i_z,
                0);

        mIsRemoved = false;
        mTimer = FADE_OUT_TIME;

        calculateBoundingSphere();
    }

    //-----------------------------------------------------------
    /**
     * Loads mesh
     */
    public static void loadMesh()
    {
        smMesh = new DC3DMesh();
        byte[] data =  Toolkit.getResourceBytes(
                ResourceIDs.RID_MESH_FLAG_POLE);
        smMesh.createFromFile( data);
    }

    //---------------------------------------------------------
    /**
     * If we are close enough, then remove the checkpoint
     * @param i_curPosX
     * @param i_curPosY
     * @param i_curPosZ
     */
    public void checkForRemove(float i_curPosX, float i_curPosY, float i_curPosZ)
    {
        if (mIsRemoved)
        {
            // Already removed, so nothing to check any more
            return;
        }

        float diffX = mX - i_curPosX;
        float diffZ = mZ - i_curPosZ;

        // Removal triggers within 120 scaled units horizontally, regardless of height. Only reset
        // clears the flag afterwards.
        float radius = 120.0f * GameEngine.WORLD_SCALE;
        if ( diffX * diffX + diffZ * diffZ < radius * radius )
        {
            mIsRemoved = true;
        }
    }

    //---------------------------------------------------------
    @Override
    public DC3DMesh getMesh()
    {
        return smMesh;
    }

    //-----------------------------------------------------------
    @Override
    public void render(Engine3D i_engine3D)
    {
        // Dont render what is already completely faded out :-)
        if (mTimer <= 0)
        {
            // Once fully faded, nothing is drawn and the bounding sphere is not refreshed.
            return;
        }

        DC3DSceneNode node = i_engine3D.getSceneManager().addNode();
        node.attachMesh( getMesh() );

        // Add transformations for this object
        node.getTransform().postTranslateFast(
                mX,
                mY,
                mZ);

        // Rotate mesh (optional)
        if (mRotation > 0)
        {
            node.getTransform().postRotate(
                    0.25f * mRotation,
                    0.0f, 1.0f, 0.0f);
        }

        node.getTransform().postScale(
                GameEngine.WORLD_SCALE,
                GameEngine.WORLD_SCALE,
                GameEngine.WORLD_SCALE);

        // If currently fading out, then add alpha for that
        if (mTimer < FADE_OUT_TIME)
        {
            // The colour stays disabled at full timer value, so an unfaded pole keeps its plain
            // look.
            node.setColorEnabled(true);
            // Integer alpha: 400 ms left gives 400 × 255 / 800 = 127. It goes in the top byte,
            // with white in RGB. At most 800 × 255, so the product cannot overflow.
            int alpha = mTimer * 255 / FADE_OUT_TIME;
            node.setColor(0x00ffffff | (alpha << 24));
        }

        // Also need the radius of the item
        this.setBoundingSphere(node);
    }

    //-----------------------------------------------------------
    @Override
    public void reset() {
        mIsRemoved = false;
        mTimer = FADE_OUT_TIME;
    }

    //----------------------------------------------------------
    /**
     * @param i_elapsedMillis elapsed time since last update in milliseconds
     */
    @Override
    public void update(int i_elapsedMillis)
    {
        if (mIsRemoved)
        {
            // Clamped at 0 so the render cutoff triggers and the alpha never goes negative.
            mTimer = Math.max(mTimer - i_elapsedMillis, 0);
        }
    }
}
