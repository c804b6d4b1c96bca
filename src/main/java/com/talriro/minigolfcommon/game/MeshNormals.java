/*
 * Computes a unit face normal and a plane constant for each triangle of a mesh and keeps them in
 * two arrays exposed by getters. The normal of triangle t sits at indices 3t to 3t+2 of the
 * normals array, and its plane constant at index t of the distance array, so callers can test a
 * point against that triangle's plane. Both arrays are replaced each time
 * setMeshAndCalculateNormals runs.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DMesh;

public class MeshNormals {
    private DC3DMesh mMesh;
    private float[] mNormalsBuf;
    private float[] mOriginDistanceBuf;
    
    DC3DMesh getMesh() { 
    	return mMesh; 
    }
    
    public float[] getNormals() { return mNormalsBuf; }
    public float[] getOriginDistance() { return mOriginDistanceBuf; }
    
    /**
     * Indices are read three per triangle, and each index is multiplied by 3 to find that vertex's
     * x, y, z in the flat vertex array. The normal is (v2 - v1) x (v3 - v1), so winding order
     * decides which way it points: v1=(0,0,0), v2=(1,0,0), v3=(0,1,0) gives (0,0,1).
     */
    public void setMeshAndCalculateNormals(DC3DMesh mesh) {
        mMesh = mesh;
        // Computes one face normal and plane distance per triangle
        int numTruglesIndexes = mMesh.getNumIndices();
        short[] usedIndices = mMesh.getIndices();
        float[] usedVectices = mMesh.getVertices();
    
        int numTris = numTruglesIndexes/3;
    
        // Sized by the index count, which gives exactly three floats per whole triangle. Indices
        // past the last multiple of 3 form no triangle, so their slots stay zero.
        mNormalsBuf = new float[numTruglesIndexes];
        mOriginDistanceBuf = new float[numTris];
    
        for(int t = 0; t < numTris; ++t) {
            // Get the 3 indices
            short vindex1 = usedIndices[t*3];
            short vindex2 = usedIndices[t*3+1];
            short vindex3 = usedIndices[t*3+2];
    	
            // Get the 3 vertices
            float v1x = usedVectices[vindex1*3];
            float v1y = usedVectices[vindex1*3+1];
            float v1z = usedVectices[vindex1*3+2];
            float v2x = usedVectices[vindex2*3];
            float v2y = usedVectices[vindex2*3+1];
            float v2z = usedVectices[vindex2*3+2];
            float v3x = usedVectices[vindex3*3];
            float v3y = usedVectices[vindex3*3+1];
            float v3z = usedVectices[vindex3*3+2];
        
            // Compute 2 vectors along the face
            float u1x = v2x - v1x;
            float u1y = v2y - v1y;
            float u1z = v2z - v1z;
            float u2x = v3x - v1x;
            float u2y = v3y - v1y;
            float u2z = v3z - v1z;
        
            // Cross both vectors to find a face normal
            float normalPX = u1y * u2z - u1z * u2y;
            float normalPY = u1z * u2x - u1x * u2z;
            float normalPZ = u1x * u2y - u1y * u2x;
    	
            // Normalize it to the unit length
            float normLen = (float) Math.sqrt(normalPX*normalPX + normalPY*normalPY + normalPZ*normalPZ);
            
            float oneOverNormLen = 1 / normLen;
            
            normalPX = normalPX * oneOverNormLen;
            normalPY = normalPY * oneOverNormLen;
            normalPZ = normalPZ * oneOverNormLen;
    	
    	    mNormalsBuf[t*3]   = normalPX;
            mNormalsBuf[t*3+1] = normalPY;
            mNormalsBuf[t*3+2] = normalPZ;
            
            // The constant d = -n·v1 makes n·p + d the signed distance of any point p from the
            // plane; for the example triangle lifted to z = 2, d is -2.
            mOriginDistanceBuf[t] = -normalPX*v1x - normalPY*v1y - normalPZ*v1z;        
        }
    }
    
}
