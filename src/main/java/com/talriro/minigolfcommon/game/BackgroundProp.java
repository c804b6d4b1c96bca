/*
 * Holds one background prop's ids, effect, billboard mode and alpha flags; the constructor leaves
 * the mesh reference unset.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

public class BackgroundProp {
    public DC3DMesh mMesh;
    public int mMeshRid;
    public int mTextureRid;
    public int mId;
    public int mEffect;
    public int mBillBoardType;
    public boolean hasAlphaTexture;
    public boolean needsAlphaFading;
    
    /**
     * Values for mBillBoardType.
     */
    public static final int BILLBOARD_NONE = 0;
    public static final int BILLBOARD_2D = 1;
    public static final int BILLBOARD_3D = 2;

    
    BackgroundProp(int mId, int mMeshId, int mTextureID, int mEffect, int billBoardType, boolean hasAlphaTexture, boolean needsAlphaFading) {
        this.mMeshRid = mMeshId;
        this.mTextureRid = mTextureID;
        this.mId = mId;
        this.mEffect = mEffect;
        this.mBillBoardType = billBoardType;
        this.hasAlphaTexture = hasAlphaTexture;
        this.needsAlphaFading = needsAlphaFading;
    }
    
    /**
     * Any type other than BILLBOARD_NONE counts, so both 2D and 3D billboards return true.
     */
    public boolean isBillBoard() {
        return mBillBoardType != BILLBOARD_NONE;
    }

}
