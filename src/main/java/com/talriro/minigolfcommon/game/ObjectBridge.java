/*
 * Models a bridge two blocks square whose corner and under area depend on the rotation. The under
 * area runs across the footprint and extends past both ends by a border gap. isPointAtBridge tests
 * the footprint, while isInIllegalArea tests the under area within a height band around the bridge
 * and records a correction that pushes the point to the nearer end, read afterwards through
 * getCorrectionX and getCorrectionZ. Only rotations 0 to 3 set the corner and under area; any
 * other value leaves them at zero.
 */
package com.talriro.minigolfcommon.game;

public class ObjectBridge extends ObjectGeneric {
    private float mSizeX;
    private float mSizeZ;
    private float mCornerX;
    private float mCornerZ;
    private float mUnderX;
    private float mUnderZ;
    private float mUnderSizeX;
    private float mUnderSizeZ;
    private float mUnderMaxHeight;

    private final static float BLOCK_SIZE  = 50.0f; // World units
    private final static float BORDER_GAP = 20.0f;
    private float mCorrectionX, mCorrectionZ;

    public ObjectBridge(float px, float py, float pz, int rotation) {
        super(100, px, py, pz, rotation);

        // With BLOCK_SIZE 50 and BORDER_GAP 20, the under area is 2*50 + 2*20 = 140 units long and
        // 50 wide, both times WORLD_SCALE.
        float blockSize = BLOCK_SIZE * GameEngine.WORLD_SCALE;

        float borderGap = BORDER_GAP * GameEngine.WORLD_SCALE;

        mSizeX = 2.0f * blockSize;
        mSizeZ = 2.0f * blockSize;

        mUnderMaxHeight = 20.0f * GameEngine.WORLD_SCALE;

        // Rotation 0 puts the footprint at mX-b..mX+b by mZ-b..mZ+b, and its under area covers the
        // lower Z half from mX-b-gap to mX+b+gap. Rotations 1 to 3 move the corner, and 1 and 3
        // make Z the long axis instead of X.
        switch(rotation) {
        case 0:
            mCornerX = mX - blockSize;
            mCornerZ = mZ - blockSize;

            mUnderX = mCornerX - borderGap;
            mUnderZ = mCornerZ;
            mUnderSizeX = 2.0f * blockSize + 2.0f * borderGap;
            mUnderSizeZ = blockSize;
            break;
        case 1:
            mCornerX = mX - blockSize;
            mCornerZ = mZ;

            mUnderX = mCornerX;
            mUnderZ = mCornerZ - borderGap;
            mUnderSizeX = blockSize;
            mUnderSizeZ = 2.0f * blockSize + 2.0f * borderGap;
            break;
        case 2:
            mCornerX = mX;
            mCornerZ = mZ;

            mUnderX = mCornerX - borderGap;
            mUnderZ = mCornerZ + blockSize;
            mUnderSizeX = 2.0f * blockSize + 2.0f * borderGap;
            mUnderSizeZ = blockSize;
            break;
        case 3:
            mCornerX = mX;
            mCornerZ = mZ - blockSize;

            mUnderX = mCornerX + blockSize;
            mUnderZ = mCornerZ - borderGap;
            mUnderSizeX = blockSize;
            mUnderSizeZ = 2.0f * blockSize + 2.0f * borderGap;
            break;
        default:
            break;
        }
    }
    /**
     * Inclusive bounds on both axes; height is not checked.
     */
    public boolean isPointAtBridge(float x, float z) {
        return (x >= mCornerX
                && x <= mCornerX+mSizeX
                && z >= mCornerZ
                && z <= mCornerZ+mSizeZ);
    }
    /**
     * Tests only one axis, with strict bounds: Z for rotations 0 and 2 and X for rotations 1 and
     * 3. For rotation 0 the band runs from mCornerZ - mSizeZ to mCornerZ + mSizeZ, and any other
     * rotation gives false.
     */
    public boolean pointInLineWithBottomOfBridge(float x, float z) {
        boolean ret = false;

        if(mRotation == 0 && z > mCornerZ - mSizeZ && z < mCornerZ + mSizeZ) {
            ret = true;
        } else if(mRotation == 2 && z > mCornerZ && z < mCornerZ + 2.0f * mSizeZ) {
            ret = true;
        } else if(mRotation == 1 && x > mCornerX - mSizeX && x < mCornerX + mSizeX) {
            ret = true;
        } else if(mRotation == 3 && x > mCornerX - mSizeX && x < mCornerX + 2.0f * mSizeX) {
            ret = true;
        }

        return ret;
    }

    @Override
    public float getCorrectionX() { return mCorrectionX; }
    @Override
    public float getCorrectionZ() { return mCorrectionZ; }
    
    @Override
    public boolean isInIllegalArea(float px, float py, float pz) {
        // Cleared first, so a false result always leaves both corrections at zero.
        mCorrectionX = 0.0f;
        mCorrectionZ = 0.0f;

        if(px >= mUnderX
                && px <= mUnderX + mUnderSizeX
                && pz >= mUnderZ
                && pz <= mUnderZ + mUnderSizeZ
                && py >= mY - mUnderMaxHeight
                && py <= mY + mUnderMaxHeight) {

            // Inside maximum area, adjust ball to closest edge
            if(mRotation == 0 || mRotation == 2) { // Use X coordinate only
                // For an under area spanning X 0 to 140, px 100 is past the midpoint 70 and gets
                // +40 to reach the far end, while px 30 gets -30 to reach the near end.
                if(px > mUnderX + mUnderSizeX * 0.5f) {
                    mCorrectionX = mUnderX + mUnderSizeX - px;
                } else {
                    mCorrectionX = mUnderX - px;
                }
            } else if(mRotation == 1 || mRotation == 3) { // Use Z coordinate only
                if(pz > mUnderZ + mUnderSizeZ * 0.5f) {
                    mCorrectionZ = mUnderZ + mUnderSizeZ - pz;
                } else {
                    mCorrectionZ = mUnderZ - pz;
                }
            }

            return true;
        }
        return false;
    }
    
    /**
     * The bridge adds nothing to the scene.
     */
    @Override
    public void render(Engine3D engine) {
    }
}
