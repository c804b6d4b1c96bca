package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;
import com.talriro.minigolfcommon.engine3D.DC3DSceneNode;

/**
 * Pick-up that grants a time bonus. Like the coin, it is hidden rather than removed when
 * collected, and reset shows it again.
 */
public class ObjectExtraTime
        extends ObjectGeneric {
    // Radius of the extra time pick up

    private static final float RADIUS = 25.0f;
    // The item rotation is determined by dividing the total timer
    // by the period time. The remainder indicates the current rotation phase.
    private static final float ROTATION_PERIOD = 6000.0f;
    // The duration of the item rotation
    private static final float ROTATION_DURATION = 500.0f;
    // The time of the extra time node
    private int mTimer;
    // The bonus the player will get when he collects this extra time item
    private int mTimeBonus;
    // State may be active or non-active, i.e. when collected
    private boolean mIsActive;
    // Single mesh for all extra time items as they are all the same
    public static DC3DMesh smMesh;

    //--------------------------------------------------
    public ObjectExtraTime(
            float i_x,
            float i_y,
            float i_z,
            int i_timeBonusInSeconds) {
        // Type 8 with no rotation, lifted 22 world-scaled units above the given height.
        super(8,
                i_x,
                i_y + 22.0f * GameEngine.WORLD_SCALE,
                i_z,
                0);

        // Seconds are converted to milliseconds, so 5 becomes 5000.
        mTimeBonus = i_timeBonusInSeconds * 1000;
        mIsActive = true;

        calculateBoundingSphere();
    }

    //----------------------------------------------------------
    /**
     * Loads mesh
     */
    public static void loadMesh() {
        smMesh = new DC3DMesh();

        byte[] data = Toolkit.getResourceBytes(
                ResourceIDs.RID_MESH_PICKUP_CHECKPOINT);
        smMesh.createFromFile(data);
    }

    //-------------------------------------------------------           
    //-------------------------------------------------------
    /**
     * Determines whether the player collided with the item.
     *
     * @param i_curPosX
     * @param i_curPosY
     * @param i_curPosZ
     * @return *
     */
    public boolean collides(float i_curPosX, float i_curPosY, float i_curPosZ) {
        float diffX = mX - i_curPosX;
        float diffZ = mZ - i_curPosZ;

        float objectRadius = RADIUS * GameEngine.WORLD_SCALE;

        float radius = objectRadius + 0.5f * GameEngine.BALL_DIAMETER;
        // The horizontal test matches the coin. The vertical band is asymmetric: 1.5 radii below
        // and 2 above. With a scale of 1 that is 37.5 units below and 50 above.
        if (diffX * diffX + diffZ * diffZ < radius * radius
                && i_curPosY >= mY - 1.5f * objectRadius
                && i_curPosY <= mY + 2.0f * objectRadius) {
            return true;
        }
        return false;
    }

    //---------------------------------------------------------
    @Override
    public DC3DMesh getMesh() {
        return smMesh;
    }

    //---------------------------------------------------------           
    public int getTimeBonus() {
        return mTimeBonus;
    }

    //---------------------------------------------------------
    /**
     * Determines whether item is active or non-active
     *
     * @return *
     */
    public boolean isActive() {
        return mIsActive;
    }

    //--------------------------------------------------------------
    @Override
    public void render(Engine3D i_engine3D) {
        // The clock only needs to be rendered when it is active
        if (!mIsActive) {
            // An inactive item skips both the clock and its shadow.
            return;
        }

        // Add the pick up node (clock)
        DC3DSceneNode node = i_engine3D.getSceneManager().addNode();
        node.attachMesh(getMesh());
        node.getTransform().postTranslateFast(mX, mY, mZ);
        // Same spin rate as the coin: 1.0 after 5000 ms.
        node.getTransform().postRotate(0.0002f * mTimer, 0.0f, 1.0f, 0.0f);
        node.getTransform().postScale(
                GameEngine.WORLD_SCALE,
                GameEngine.WORLD_SCALE,
                GameEngine.WORLD_SCALE);

        // Also need the radius of the item
        this.setBoundingSphere(node);

        // Also add the shadow (simple mesh faked shadow)
        DC3DSceneNode node2 = i_engine3D.getSceneManager().addNode();
        // The shadow is a second node and is not part of the bounding sphere. It sits 20.5 units
        // below the raised centre, which is 22 - 20.5 = 1.5 world-scaled units above the given
        // height.
        node2.attachMesh(i_engine3D.smShadowMesh);
        node2.getTransform().postTranslateFast(
                mX,
                mY - 20.5f * GameEngine.WORLD_SCALE,
                mZ);

        // The shadow scale is a fixed 5 and is not multiplied by WORLD_SCALE.
        node2.getTransform().postScale(5.0f, 5.0f, 5.0f);
        node2.setEffect(5);
    }

    //-------------------------------------------------------------
    @Override
    public void reset() {
        setActive(true);
        mTimer = 0;
    }

    //-------------------------------------------------------------
    /**
     * The state of the item (active/non-active) has to be set based on the state
     * of the pick up.
     *
     * @param isActive
     */
    public void setActive(boolean isActive) {
        mIsActive = isActive;
    }

    //--------------------------------------------------------------
    /**
     * @param elapsedMillis elapsed time since last update in milliseconds
     */
    @Override
    public void update(int elapsedMillis) {
        mTimer += elapsedMillis;
    }
}
