/*
 * Holds a 4x4 float matrix in column-major order, where row r, column c sits at c*4+r and entries
 * 12..14 hold the translation, and applies it to column vectors as M*v. Scale, translation and
 * quaternion-rotation matrices are built into pooled scratch arrays and combined through the
 * static mul. They are combined either as this*X (mulRight, scale, translate, postTranslate and
 * the rotate methods) or as X*this (mulLeft, preTranslate, preRotateQuat). get and set(float[])
 * exchange data in the transposed, row-major layout, while getMatrix, copyFrom and
 * set(DC3DTransform) use stored order. Scratch arrays come from the per-thread TempMatrixPool and
 * are released before returning, and getInverse and invert also release them before their throws.
 */
package com.talriro.minigolfcommon.engine3D;

import java.util.Vector;

/**
 * 4x4 matrix for internal engine use
 */
public class DC3DTransform
{


	/**
	 * Matrix data
	 */
	float[] matrix= new float[16];

	
	/**
	 * ctor
	 */
	public DC3DTransform(DC3DTransform trans)
	{
		set(trans);
	}
	
	/**
	 * Prints one matrix row per output line: the outer x is the row and y*4+x walks across the
	 * columns, so the printout shows the mathematical layout rather than the stored column-major
	 * order.
	 */
	void dump()
	{
		for (int x=0;x<4;x++)
		{
			for (int y=0;y<4;y++)
				System.out.print(matrix[y*4+x]+" ");
			System.out.println("");
		}
	}
	
	/**
	 * ctor
	 */
	public DC3DTransform()
	{
		// Starting from the identity means a fresh transform leaves vectors unchanged until a
		// multiply, translate, scale or rotate call changes it.
		setIdentity();
	}
	
	
	/**
	 * Direct access to the matrix data
	 */
	public float[] getMatrix()
	{
		// Hands out the live backing array rather than a copy, so writes through it change this
		// transform directly; its entries are in column-major order, unlike the output of
		// get(float[]).
		return matrix;
	}
	
	
	/**
	 * Writes the inverse of this matrix into dst and leaves this unchanged. dst may be this,
	 * because every read goes through the transposed copy in transn rather than matrix. Throws
	 * IllegalStateException when the determinant is exactly zero, after dst has already been
	 * overwritten with cofactors.
	 */
	void getInverse(DC3DTransform dst)
	{
	    float[] aug=TempMatrixPool.get();
	    // Both scratch arrays come from this thread's pool and are released on the singular path
	    // before the throw as well as at the end, which keeps the pool balanced.
	    float[] transn=TempMatrixPool.get();;
	    int i;

	    // Builds the transpose, transn[k*4+i] = matrix[i*4+k], so transn holds row k of the matrix
	    // in transn[4k..4k+3].
	    for (i=0; i<4; i++)
	    {
	        transn[i] = matrix[i*4];
	        transn[i+4] = matrix[i*4+1];
	        transn[i+8] = matrix[i*4+2];
	        transn[i+12] = matrix[i*4+3];
	    }
	    // Each aug entry is a product of two entries from rows 2 and 3 (transn[8..15]); these 2x2
	    // pieces are shared by the first eight cofactors, so no product is computed twice.
	    aug[0] = transn[10]*transn[15]; 
	    aug[1] = transn[11]*transn[14]; 
	    aug[2] = transn[9]*transn[15];
	    aug[3] = transn[11]*transn[13]; 
	    aug[4] = transn[9]*transn[14];
	    aug[5] = transn[10]*transn[13]; 
	    aug[6] = transn[8]*transn[15]; 
	    aug[7] = transn[11]*transn[12]; 
	    aug[8] = transn[8]*transn[14]; 
	    aug[9] = transn[10]*transn[12]; 
	    aug[10] = transn[8]*transn[13]; 
	    aug[11] = transn[9]*transn[12];
	      
	        /* calculate first 8 elements (cofactors) */
	    dst.matrix[0] = aug[0]*transn[5] + aug[3]*transn[6] + aug[4]*transn[7];
	    dst.matrix[0] -= aug[1]*transn[5] + aug[2]*transn[6] + aug[5]*transn[7];
	    dst.matrix[1] = aug[1]*transn[4] + aug[6]*transn[6] + aug[9]*transn[7];
	    dst.matrix[1] -= aug[0]*transn[4] + aug[7]*transn[6] + aug[8]*transn[7];
	    dst.matrix[2] = aug[2]*transn[4] + aug[7]*transn[5] + aug[10]*transn[7];
	    dst.matrix[2] -= aug[3]*transn[4] + aug[6]*transn[5] + aug[11]*transn[7];
	    dst.matrix[3] = aug[5]*transn[4] + aug[8]*transn[5] + aug[11]*transn[6];
	    dst.matrix[3] -= aug[4]*transn[4] + aug[9]*transn[5] + aug[10]*transn[6];
	    dst.matrix[4] = aug[1]*transn[1] + aug[2]*transn[2] + aug[5]*transn[3];
	    dst.matrix[4] -= aug[0]*transn[1] + aug[3]*transn[2] + aug[4]*transn[3];
	    dst.matrix[5] = aug[0]*transn[0] + aug[7]*transn[2] + aug[8]*transn[3];
	    dst.matrix[5] -= aug[1]*transn[0] + aug[6]*transn[2] + aug[9]*transn[3];
	    dst.matrix[6] = aug[3]*transn[0] + aug[6]*transn[1] + aug[11]*transn[3];
	    dst.matrix[6] -= aug[2]*transn[0] + aug[7]*transn[1] + aug[10]*transn[3];
	    dst.matrix[7] = aug[4]*transn[0] + aug[9]*transn[1] + aug[10]*transn[2];
	    dst.matrix[7] -= aug[5]*transn[0] + aug[8]*transn[1] + aug[11]*transn[2];

	    /* calculate pairs for second 8 elements (cofactors) */
	    aug[0] = transn[2]*transn[7]; 
	    aug[1] = transn[3]*transn[6]; 
	    aug[2] = transn[1]*transn[7];
	    aug[3] = transn[3]*transn[5]; 
	    aug[4] = transn[1]*transn[6]; 
	    aug[5] = transn[2]*transn[5];

	    aug[6] = transn[0]*transn[7]; 
	    aug[7] = transn[3]*transn[4]; 
	    aug[8] = transn[0]*transn[6]; 
	    aug[9] = transn[2]*transn[4]; 
	    aug[10] = transn[0]*transn[5]; 
	    aug[11] = transn[1]*transn[4];

	    
	    /* calculate second 8 elements (cofactors) */
	    dst.matrix[8] = aug[0]*transn[13] + aug[3]*transn[14] + aug[4]*transn[15];
	    dst.matrix[8] -= aug[1]*transn[13] + aug[2]*transn[14] + aug[5]*transn[15];
	    dst.matrix[9] = aug[1]*transn[12] + aug[6]*transn[14] + aug[9]*transn[15];
	    dst.matrix[9] -= aug[0]*transn[12] + aug[7]*transn[14] + aug[8]*transn[15];
	    dst.matrix[10] = aug[2]*transn[12] + aug[7]*transn[13] + aug[10]*transn[15];
	    dst.matrix[10]-= aug[3]*transn[12] + aug[6]*transn[13] + aug[11]*transn[15];
	    dst.matrix[11] = aug[5]*transn[12] + aug[8]*transn[13] + aug[11]*transn[14];
	    dst.matrix[11]-= aug[4]*transn[12] + aug[9]*transn[13] + aug[10]*transn[14];
	    dst.matrix[12] = aug[2]*transn[10] + aug[5]*transn[11] + aug[1]*transn[9];
	    dst.matrix[12]-= aug[4]*transn[11] + aug[0]*transn[9] + aug[3]*transn[10];
	    dst.matrix[13] = aug[8]*transn[11] + aug[0]*transn[8] + aug[7]*transn[10];
	    dst.matrix[13]-= aug[6]*transn[10] + aug[9]*transn[11] + aug[1]*transn[8];
	    dst.matrix[14] = aug[6]*transn[9] + aug[11]*transn[11] + aug[3]*transn[8];
	    dst.matrix[14]-= aug[10]*transn[11] + aug[2]*transn[8] + aug[7]*transn[9];
	    dst.matrix[15] = aug[10]*transn[10] + aug[4]*transn[8] + aug[9]*transn[9];
	    dst.matrix[15]-= aug[8]*transn[9] + aug[11]*transn[10] + aug[5]*transn[8];

	    /* calculate determinant */
	    float det =transn[0]*dst.matrix[0]+transn[1]*dst.matrix[1]+transn[2]*dst.matrix[2]+transn[3]*dst.matrix[3];

		// Only an exact zero triggers the exception, as for a scale of 0 on any axis; a nearly
		// singular matrix passes and yields very large entries after the division.
		if(det==0)
		{
			TempMatrixPool.release(aug);
			TempMatrixPool.release(transn);
			throw new IllegalStateException();
		}
		else
		{

			// since cofactors assigned above, 
			// find adjoint - transpose cofactor matrix,
			// but also divide by determinant

			float oodet = 1f / det;
			
			for ( i=0; i < 16; i++ ) dst.matrix[i] *= oodet;
		}
		
		TempMatrixPool.release(aug);
		TempMatrixPool.release(transn);

	}
	
	  /**
	   * Copies the matrix out transposed into row-major order, m[r*4+c] = matrix[c*4+r], so the
	   * translation lands in m[3], m[7] and m[11]. An array shorter than 16 is rejected before any
	   * write, and entries past 15 are left alone.
	   */
	  public void get(float[] m) {

	        if (m.length < 16) {
	            throw new IllegalArgumentException();
	        }
	        
	        m[0]=matrix[0];
	        m[1]=matrix[4];
	        m[2]=matrix[8];
	        m[3]=matrix[12];
	        
	        m[4]=matrix[1];
	        m[5]=matrix[5];
	        m[6]=matrix[9];
	        m[7]=matrix[13];
	        
	        m[8]=matrix[2];
	        m[9]=matrix[6];
	        m[10]=matrix[10];
	        m[11]=matrix[14];
	        
	        m[12]=matrix[3];
	        m[13]=matrix[7];
	        m[14]=matrix[11];
	        m[15]=matrix[15];
	        
	    }

	public void setIdentity()
	{
		// i%5==0 picks indices 0, 5, 10 and 15, the diagonal in a 4-wide layout; every other entry
		// becomes 0.
		for (int i=0;i<16;i++)
			matrix[i]=((i%5==0)?1.0f:0.0f);
	}
	
    /**
     * Invert the transformation in place
     */
    public void invert() {

    	
    	
	    // Same cofactor method as getInverse but written into matrix itself; this works because
	    // every later read goes through the transposed copy in transn, which is made before the
	    // first write.
	    float[] aug=TempMatrixPool.get();
	    float[] transn=TempMatrixPool.get();;
	    int i;

	    for (i=0; i<4; i++)
	    {
	        transn[i] = matrix[i*4];
	        transn[i+4] = matrix[i*4+1];
	        transn[i+8] = matrix[i*4+2];
	        transn[i+12] = matrix[i*4+3];
	    }
	    aug[0] = transn[10]*transn[15]; 
	    aug[1] = transn[11]*transn[14]; 
	    aug[2] = transn[9]*transn[15];
	    aug[3] = transn[11]*transn[13]; 
	    aug[4] = transn[9]*transn[14];
	    aug[5] = transn[10]*transn[13]; 
	    aug[6] = transn[8]*transn[15]; 
	    aug[7] = transn[11]*transn[12]; 
	    aug[8] = transn[8]*transn[14]; 
	    aug[9] = transn[10]*transn[12]; 
	    aug[10] = transn[8]*transn[13]; 
	    aug[11] = transn[9]*transn[12];
	      
	        /* calculate first 8 elements (cofactors) */
	    matrix[0] = aug[0]*transn[5] + aug[3]*transn[6] + aug[4]*transn[7];
	    matrix[0] -= aug[1]*transn[5] + aug[2]*transn[6] + aug[5]*transn[7];
	    matrix[1] = aug[1]*transn[4] + aug[6]*transn[6] + aug[9]*transn[7];
	    matrix[1] -= aug[0]*transn[4] + aug[7]*transn[6] + aug[8]*transn[7];
	    matrix[2] = aug[2]*transn[4] + aug[7]*transn[5] + aug[10]*transn[7];
	    matrix[2] -= aug[3]*transn[4] + aug[6]*transn[5] + aug[11]*transn[7];
	    matrix[3] = aug[5]*transn[4] + aug[8]*transn[5] + aug[11]*transn[6];
	    matrix[3] -= aug[4]*transn[4] + aug[9]*transn[5] + aug[10]*transn[6];
	    matrix[4] = aug[1]*transn[1] + aug[2]*transn[2] + aug[5]*transn[3];
	    matrix[4] -= aug[0]*transn[1] + aug[3]*transn[2] + aug[4]*transn[3];
	    matrix[5] = aug[0]*transn[0] + aug[7]*transn[2] + aug[8]*transn[3];
	    matrix[5] -= aug[1]*transn[0] + aug[6]*transn[2] + aug[9]*transn[3];
	    matrix[6] = aug[3]*transn[0] + aug[6]*transn[1] + aug[11]*transn[3];
	    matrix[6] -= aug[2]*transn[0] + aug[7]*transn[1] + aug[10]*transn[3];
	    matrix[7] = aug[4]*transn[0] + aug[9]*transn[1] + aug[10]*transn[2];
	    matrix[7] -= aug[5]*transn[0] + aug[8]*transn[1] + aug[11]*transn[2];

	    /* calculate pairs for second 8 elements (cofactors) */
	    aug[0] = transn[2]*transn[7]; 
	    aug[1] = transn[3]*transn[6]; 
	    aug[2] = transn[1]*transn[7];
	    aug[3] = transn[3]*transn[5]; 
	    aug[4] = transn[1]*transn[6]; 
	    aug[5] = transn[2]*transn[5];
	    aug[6] = transn[0]*transn[7]; 
	    aug[7] = transn[3]*transn[4]; 
	    aug[8] = transn[0]*transn[6]; 
	    aug[9] = transn[2]*transn[4]; 
	    aug[10] = transn[0]*transn[5]; 
	    aug[11] = transn[1]*transn[4];
	    
	    /* calculate second 8 elements (cofactors) */
	    matrix[8] = aug[0]*transn[13] + aug[3]*transn[14] + aug[4]*transn[15];
	    matrix[8] -= aug[1]*transn[13] + aug[2]*transn[14] + aug[5]*transn[15];
	    matrix[9] = aug[1]*transn[12] + aug[6]*transn[14] + aug[9]*transn[15];
	    matrix[9] -= aug[0]*transn[12] + aug[7]*transn[14] + aug[8]*transn[15];
	    matrix[10] = aug[2]*transn[12] + aug[7]*transn[13] + aug[10]*transn[15];
	    matrix[10]-= aug[3]*transn[12] + aug[6]*transn[13] + aug[11]*transn[15];
	    matrix[11] = aug[5]*transn[12] + aug[8]*transn[13] + aug[11]*transn[14];
	    matrix[11]-= aug[4]*transn[12] + aug[9]*transn[13] + aug[10]*transn[14];
	    matrix[12] = aug[2]*transn[10] + aug[5]*transn[11] + aug[1]*transn[9];
	    matrix[12]-= aug[4]*transn[11] + aug[0]*transn[9] + aug[3]*transn[10];
	    matrix[13] = aug[8]*transn[11] + aug[0]*transn[8] + aug[7]*transn[10];
	    matrix[13]-= aug[6]*transn[10] + aug[9]*transn[11] + aug[1]*transn[8];
	    matrix[14] = aug[6]*transn[9] + aug[11]*transn[11] + aug[3]*transn[8];
	    matrix[14]-= aug[10]*transn[11] + aug[2]*transn[8] + aug[7]*transn[9];
	    matrix[15] = aug[10]*transn[10] + aug[4]*transn[8] + aug[9]*transn[9];
	    matrix[15]-= aug[8]*transn[9] + aug[11]*transn[10] + aug[5]*transn[8];

	    /* calculate determinant */
	    float det =transn[0]*matrix[0]+transn[1]*matrix[1]+transn[2]*matrix[2]+transn[3]*matrix[3];

		// On an exact-zero determinant this throws ArithmeticException, where getInverse throws
		// IllegalStateException, and matrix has already been overwritten with cofactors, so the
		// original values are gone.
		if(det==0)
		{
			TempMatrixPool.release(transn);
			TempMatrixPool.release(aug);
			throw new ArithmeticException();
		}
		else
		{

			float oodet = 1f / det;
			
			for (i=0; i < 16; i++)
				matrix[i] *= oodet;
			
		}
		
		TempMatrixPool.release(transn);
		TempMatrixPool.release(aug);
    	
    }
    
    /**
     * Multiply on the left side of the matrix
     * @param a Left matrix
     */
    public void mulLeft(DC3DTransform a)
    {
    	// mul produces a.matrix * matrix, so for a column vector the current transform acts first
    	// and a acts afterwards.
    	mul(matrix,a.matrix,matrix);
    }
    
    /**
     * Same left multiply with a raw 16-float array read in column-major order.
     */
    public void mulLeft(float[] a)
    {
    	mul(matrix,a,matrix);
    }
    
    /**
     * Multiply on the right side of the matrix
     * @param b Right matrix
     */
    public void mulRight(DC3DTransform b)
    {
    	// Produces matrix * b, so for a column vector b acts first and the old matrix afterwards.
    	mul(matrix,matrix,b.matrix);
    }
    
    /**
     * Same right multiply with a raw 16-float array read in column-major order.
     */
    public void mulRight(float[] b)
    {
    	mul(matrix,matrix,b);
    }
    
    /**
     * Multiply another transform on the right side of the matrix
     */
    public void postMultiply(DC3DTransform b)
    {
    	// Has the same effect as mulRight(b).
    	mulRight(b.matrix);
    }
    
	/**
	 * Multiply a matrix with another
	 * @param newMatrix Resulting matrix
	 * @param a Left hand matrix
	 * @param b Right hand matrix
	 */
	public static void mul(float[] newMatrix,float[] a, float[] b)
	{		
		// Accumulating into a pooled scratch array and copying at the end lets newMatrix be the
		// same array as a or b, as mulLeft and mulRight pass it; writing straight into newMatrix
		// would corrupt inputs still being read.
		float[]sum=TempMatrixPool.get();

		// The pool does not clear the arrays it returns, so the sum must be zeroed here.
		for(int i=0;i<16;i++) sum[i]=0f; 

		// Entry (row r, column c) at c*4+r is row r of a (a[mid*4+r]) dotted with column c of b
		// (b[c*4+mid]). Example: with a a translation by (5,0,0) and b the identity, sum[12] =
		// a[12]*b[15] = 5.
		for(int c=0;c<4;c++)
			for(int r=0;r<4;r++)
				for(int mid=0;mid<4;mid++)
					sum[c*4+r]+=a[mid*4+r]*b[c*4+mid];
		
		for(int i=0;i<16;i++) newMatrix[i]=sum[i];
		TempMatrixPool.release(sum);
	}
	

	
	/**
	 * Allocating variant of the quaternion-to-rotation builder below, returning a fresh array
	 * instead of filling one.
	 */
	private float[] rotationMatrix( float X, float Y, float Z, float W )
	{		
		// normalize the quaternion
		float l = (float)Math.sqrt(X*X + Y*Y + Z*Z + W*W);

		X /= l;
		Y /= l;
		Z /= l;
		W /= l;

		float fXX = X * X;
		float fXY = X * Y;
		float fXZ = X * Z;
		float fXW = X * W;

		float fYY = Y * Y;
		float fYZ = Y * Z;
		float fYW = Y * W;

		float fZZ = Z * Z;
		float fZW = Z * W;

		return new float[] {
			1.0f - 2.0f * (fYY + fZZ), 2.0f * (fXY + fZW), 2.0f * (fXZ - fYW), 0.0f,
			2.0f * (fXY - fZW), 1.0f - 2.0f * (fXX + fZZ), 2.0f * (fYZ + fXW), 0.0f,
			2.0f * (fXZ + fYW), 2.0f * (fYZ - fXW), 1.0f - 2.0f * (fXX + fYY), 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f
		};
	}
	
	private void rotationMatrix( float X, float Y, float Z, float W ,float[] mat)
	{		
		// normalize the quaternion
		float l = (float)Math.sqrt(X*X + Y*Y + Z*Z + W*W);

		// Dividing by the length makes any nonzero quaternion usable; an all-zero one gives 0/0
		// and fills the matrix with NaN, and postRotateQuat rejects that input before calling.
		X /= l;
		Y /= l;
		Z /= l;
		W /= l;

		float fXX = X * X;
		float fXY = X * Y;
		float fXZ = X * Z;
		float fXW = X * W;

		float fYY = Y * Y;
		float fYZ = Y * Z;
		float fYW = Y * W;

		float fZZ = Z * Z;
		float fZW = Z * W;

		// Columns are written in order, so mat[0..2] is the image of the x axis. Example:
		// (0,0,1,1) normalizes to z = w ≈ 0.7071, so fZZ = fZW = 0.5, giving mat[0]=0, mat[1]=1,
		// mat[4]=-1, mat[5]=0 and mat[10]=1, a quarter turn about z that sends x to y.
		mat[0] = 1.0f - 2.0f * (fYY + fZZ);
		mat[1] = 2.0f * (fXY + fZW);
		mat[2] = 2.0f * (fXZ - fYW);
		mat[3] = 0.0f;

		mat[4] = 2.0f * (fXY - fZW);
		mat[5] = 1.0f - 2.0f * (fXX + fZZ);
		mat[6] = 2.0f * (fYZ + fXW);
		mat[7] = 0.0f;

		mat[8] = 2.0f * (fXZ + fYW);
		mat[9] = 2.0f * (fYZ - fXW);
		mat[10] = 1.0f - 2.0f * (fXX + fYY);
		mat[11] = 0.0f;

		mat[12] = 0.0f;
		mat[13] = 0.0f;
		mat[14] = 0.0f;
		mat[15] = 1.0f;
	}
		

	
	/**
	 * Scale a matrix
	 * @param x X-scaling value
	 * @param y Y-scaling value
	 * @param z Z-scaling value
	 * @param scaling Scaling matrix
	 */
	private void scalingMatrix(float x,float y,float z,float[] scaling)
	{
		// Fills the diagonal with x, y, z, 1 and every other entry with zero; all 16 entries are
		// overwritten, so leftover pooled contents don't matter.
		scaling[0]=x;
		scaling[1]=0f;
		scaling[2]=0f;
		scaling[3]=0f;

		scaling[4]=0f;
		scaling[5]=y;
		scaling[6]=0f;
		scaling[7]=0f;

		scaling[8]=0f;
		scaling[9]=0f;
		scaling[10]=z;
		scaling[11]=0f;

		scaling[12]=0f;
		scaling[13]=0f;
		scaling[14]=0f;
		scaling[15]=1f;  
	}
	

	/**
	 * Allocating variant of the scaling builder above.
	 */
	private float[] scalingMatrix(float x,float y,float z)
	{
		float[] scaling=new float[16];
		
		scaling[0]=x;
		scaling[1]=0f;
		scaling[2]=0f;
		scaling[3]=0f;

		scaling[4]=0f;
		scaling[5]=y;
		scaling[6]=0f;
		scaling[7]=0f;

		scaling[8]=0f;
		scaling[9]=0f;
		scaling[10]=z;
		scaling[11]=0f;

		scaling[12]=0f;
		scaling[13]=0f;
		scaling[14]=0f;
		scaling[15]=1f;

		return scaling;
	}
	

	  
    /**
     * Add a scale matrix to the current matrix. This scaling will be appiled after the original matrix.
     */
	void scale(float sx, float sy, float sz)
	{		
		// Produces matrix * S, so the scale acts on a column vector before the existing transform;
		// the scratch array goes back to the pool after the multiply.
		float[] sca=TempMatrixPool.get();
		scalingMatrix(sx,sy,sz,sca);
		mulRight(sca);
		TempMatrixPool.release(sca);
	}

    /**
     * Add a scale to the current matrix.
     */
	public void postScale(float sx, float sy, float sz)
	{		
		// Scaling the first three entries of columns 0, 1 and 2 matches scale() (matrix * S) only
		// when matrix[3], matrix[7] and matrix[11] are zero, because the bottom-row entries are
		// left unscaled here.
		matrix[0]*= sx;
		matrix[1]*= sx;
		matrix[2]*= sx;
		
		matrix[4]*= sy;
		matrix[5]*= sy;
		matrix[6]*= sy;
		
		matrix[8]*= sz;
		matrix[9]*= sz;
		matrix[10]*= sz;
	}
    /**
     * Add a translation matrix to the current matrix. 
     * <p><u>Important!</u><p>The translation will be added in the <u>end</u>. The matrixes will be multiplied like this: oldMatrix*translationMatrix. If you want the translation to be applied on the other side, use preTranslate.
     */
	void translate(float tx, float ty, float tz)
	{		
		// Produces matrix * T. Example: for a uniform scale by 2, translate(1,0,0) sets entry 12
		// to 2, because the translation passes through the scale.
		float[] sca=TempMatrixPool.get();
		translationMatrix(tx,ty,tz,sca);
		mulRight(sca);
		TempMatrixPool.release(sca);
	}

	
    /**
     * Add a translation matrix AFTER the current matrix. 
     * <p>The matrixes will be multiplied like this oldMatrix*translationMatrix.
     */
	public void postTranslate(float tx, float ty, float tz)
	{		
		// Computes exactly what translate() computes, matrix * T.
		float[] sca=TempMatrixPool.get();
		translationMatrix(tx,ty,tz,sca);
		mulRight(sca);
		TempMatrixPool.release(sca);
	}
	
    /**
     * Pretranslate used by engine internally
     */
	void preTranslate(float tx, float ty, float tz)
	{		
		// Produces T * matrix, so the translation acts after the existing transform; when the
		// bottom row is 0,0,0,1 this only adds (tx,ty,tz) to entries 12..14.
		float[] sca=TempMatrixPool.get();
		translationMatrix(tx,ty,tz,sca);
		mulLeft(sca);
		TempMatrixPool.release(sca);
	}

    /**
     * Add a post translation to the current matrix, faster version used internally
     */
	public void postTranslateFast(float tx, float ty, float tz)
	{		
		// Adding directly to entries 12..14 equals the left multiply of preTranslate when the
		// bottom row is 0,0,0,1, and equals postTranslate only when the upper 3x3 block is the
		// identity. Example: for a uniform scale by 2, this sets entry 12 to 1 where
		// postTranslate(1,0,0) gives 2.
		matrix[12]+= tx;
		matrix[13]+= ty;
		matrix[14]+= tz;
	}
	

	
	
    /**
     * Add a rotation matrix AFTER the current matrix, given by axis and angle
     */
	void rotate(float angle, float x, float y, float z)
	{		
	   

		// angle and axis go to setAngleAxis unchanged, with no scaling by 360 as in postRotate;
		// the resulting quaternion is applied as matrix * R, and the pooled quaternion is released
		// afterwards.
		DC3DQuat4f quat=DC3DQuat4f.TempQuatPool.get();
		quat.setAngleAxis(angle, x, y, z);
		rotateQuat(quat.x, quat.y, quat.z, quat.w);
		DC3DQuat4f.TempQuatPool.release(quat);
		
		
	}
    /**
     * Add a rotation matrix AFTER the current matrix, given by a quaternion (x,y,z,w)
     */
	void rotateQuat(float x, float y,float z,float w)
	{		
		// Produces matrix * R with no zero check, so an all-zero quaternion gives NaN entries
		// here.
		float[] rot=TempMatrixPool.get();
		rotationMatrix(x,y,z,w,rot);
		mulRight(rot);
		TempMatrixPool.release(rot);
	}

    /**
     * Add a post rotation to the current matrix given by angle and axis
     */
	public void postRotate(float angle, float x, float y, float z)
	{		
		// An all-zero axis is rejected before anything is pooled or changed.
		if (x == 0f && y == 0f && z == 0f)
			throw new IllegalArgumentException();

		// The incoming angle is multiplied by 360 before setAngleAxis, so a caller passing 0.25
		// hands 90 on; rotate() passes its angle without this scaling.
		angle = 360f * angle;

		DC3DQuat4f quat=DC3DQuat4f.TempQuatPool.get();
		quat.setAngleAxis(angle, x, y, z);
		postRotateQuat(quat.x, quat.y, quat.z, quat.w);
		DC3DQuat4f.TempQuatPool.release(quat);
		
		
		
	}
    /**
     * Add a post rotation to the current matrix given by quaternion.
     */
	public void postRotateQuat(float x, float y,float z,float w)
	{		
		// Only the all-zero quaternion is rejected, since normalization would divide by a zero
		// length; any other quaternion is normalized, so (0,0,2,2) and (0,0,1,1) give the same
		// rotation.
		if (x == 0f && y == 0f && z == 0f && w == 0f)
			throw new IllegalArgumentException();

		float[] rot=TempMatrixPool.get();
		rotationMatrix(x,y,z,w,rot);
		mulRight(rot);
		TempMatrixPool.release(rot);
	}


    /**
     * Add a rotation to the current matrix BEFORE given by quaternion.
     */
	void preRotateQuat(float x, float y,float z,float w)
	{		
		// Produces R * matrix, so the rotation acts after the existing transform, including on its
		// translation column.
		float[] rot=TempMatrixPool.get();
		rotationMatrix(x,y,z,w,rot);
		mulLeft(rot);
		TempMatrixPool.release(rot);
	}


		
	public void copyFrom(float[] dat)
	{
		// Copies in stored column-major order rather than transposed as set(float[]) does. Only
		// dat.length entries are written, so a shorter array leaves the rest unchanged, and one
		// longer than 16 makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(dat, 0, matrix, 0, dat.length);
	}
	

	
	/**
	 * Translate matrix to values specified by x,y,z
	 * @param x X-translation value 
	 * @param y Y-translation value
	 * @param z Z-translation value
	 * @param units Translation matrix
	 */
	private void translationMatrix(float x,float y,float z, float[] units)
	{
		// Builds the identity with (x, y, z) in entries 12..14, the fourth column, so a point with
		// w=1 is moved by (x,y,z) while a direction with w=0 is not.
		units[0]=1f;
		units[1]=0f;
		units[2]=0f;
		units[3]=0f;

		units[4]=0f;
		units[5]=1f;
		units[6]=0f;
		units[7]=0f;

		units[8]=0f;
		units[9]=0f;
		units[10]=1f;
		units[11]=0f;

		units[12]=x;
		units[13]=y;
		units[14]=z;
		units[15]=1f;	  
	}
	

    /**
     * Allocating variant of the translation builder above.
     */
    private float[] translationMatrix(float x,float y,float z)
    {
        float[] units=new float[16];
        
        units[0]=1f;
        units[1]=0f;
        units[2]=0f;
        units[3]=0f;

        units[4]=0f;
        units[5]=1f;
        units[6]=0f;
        units[7]=0f;

        units[8]=0f;
        units[9]=0f;
        units[10]=1f;
        units[11]=0f;

        units[12]=x;
        units[13]=y;
        units[14]=z;
        units[15]=1f;	  
        
        return units;
    }

    public void set(DC3DTransform trans)
    {
    	// Copies all 16 entries in stored order; passing this transform itself leaves it
    	// unchanged.
    	for (int i=0;i<16;i++)
    		matrix[i]=trans.matrix[i];
    }
    
    /**
     * Set the matrix from an array given in the transposed layout of get()
     */
    public void set(float[] m)
    {
        // Reads the transposed layout, m[r*4+c] into matrix[c*4+r], so passing in the output of
        // get() restores the same matrix. An array shorter than 16 is rejected before any write,
        // and extra entries are ignored.
        if (m.length < 16) {
            throw new IllegalArgumentException();
        }
        
        matrix[0]=m[0];
        matrix[1]=m[4];
        matrix[2]=m[8];
        matrix[3]=m[12];
        
        matrix[4]=m[1];
        matrix[5]=m[5];
        matrix[6]=m[9];
        matrix[7]=m[13];
        
        matrix[8]=m[2];
        matrix[9]=m[6];
        matrix[10]=m[10];
        matrix[11]=m[14];
        
        matrix[12]=m[3];
        matrix[13]=m[7];
        matrix[14]=m[11];
        matrix[15]=m[15];
    }
    
    public void transpose() 
    {

    	
    	// Goes through a scratch array because copying into matrix directly in this loop would
    	// overwrite entries that later iterations still read.
    	float[] transn=TempMatrixPool.get();
        for (int i=0; i<4; i++) {
            transn[i] = matrix[i*4];
            transn[i+4] = matrix[i*4+1];
            transn[i+8] = matrix[i*4+2];
            transn[i+12] = matrix[i*4+3];
        }

        for (int i=0; i<16; i++)
            matrix[i]=transn[i];
        TempMatrixPool.release(transn);
    }
    
    public void transform(DC3DVec4f vector)
    {
        // Results are computed from v and written into vector; reading vector's own fields instead
        // would use an x already overwritten by the time y, z and w are computed. v goes back to
        // the pool at the end.
        DC3DVec4f v = DC3DVec4f.TempVectorPool.get(vector);

        // Computes M*v for a column vector: output component r is row r of the matrix (entries r,
        // r+4, r+8, r+12) dotted with (x,y,z,w).
        vector.x = matrix[0]*v.x + matrix[4]*v.y + matrix[8]*v.z + matrix[12]*v.w;
        vector.y = matrix[1]*v.x + matrix[5]*v.y + matrix[9]*v.z + matrix[13]*v.w;
        vector.z = matrix[2]*v.x + matrix[6]*v.y + matrix[10]*v.z + matrix[14]*v.w;
        vector.w = matrix[3]*v.x + matrix[7]*v.y + matrix[11]*v.z + matrix[15]*v.w;
        
        DC3DVec4f.TempVectorPool.release(v);

    }
    
    public void transform(DC3DVec4f v0,DC3DVec4f v1)
    {
        // v0 and v1 must be different objects, because v1.x is written before the later lines read
        // v0.x again; v0 itself is left unchanged.
        v1.x = matrix[0]*v0.x + matrix[4]*v0.y + matrix[8]*v0.z + matrix[12]*v0.w;
        v1.y = matrix[1]*v0.x + matrix[5]*v0.y + matrix[9]*v0.z + matrix[13]*v0.w;
        v1.z = matrix[2]*v0.x + matrix[6]*v0.y + matrix[10]*v0.z + matrix[14]*v0.w;
        v1.w = matrix[3]*v0.x + matrix[7]*v0.y + matrix[11]*v0.z + matrix[15]*v0.w;
    }

    /**
     * Transform a vector array
     */
    public void transform(final float[] vectors, int count) 
	{
		// vectors holds packed (x,y,z,w) groups, and count must equal the array length and be a
		// multiple of 4. Example: 8 floats hold two vectors, each replaced in place by M times it.
		if (count % 4 != 0 || count != vectors.length)
			throw new IllegalArgumentException();

		DC3DVec4f vec = DC3DVec4f.TempVectorPool.get();

		for (int i = 0; i < count; i += 4) 
		{
			vec.set(vectors[i + 0], vectors[i + 1], vectors[i + 2], vectors[i + 3]);
			this.transform(vec);
			vectors[i + 0] = vec.x;
			vectors[i + 1] = vec.y;
			vectors[i + 2] = vec.z;
			vectors[i + 3] = vec.w;
		}

		DC3DVec4f.TempVectorPool.release(vec);

	}


    public void transform(final float[] pointsIn, final float[] pointsOut, boolean setW) 
	{
		 // pointsIn is read in (x,y,z) triples and pointsOut gets (x,y,z,w) quads, so pointsOut
		 // needs pointsIn.length/3*4 entries: six floats in give eight out. A length not divisible
		 // by 3 runs past the end on the last triple.
		 int total= pointsIn.length;

		DC3DVec4f vec = DC3DVec4f.TempVectorPool.get();
		int newPos=0;
		
		for (int i = 0; i < total; i+=3)
		{
			vec.x = pointsIn[i + 0];
			vec.y = pointsIn[i + 1];
			vec.z = pointsIn[i + 2];
			// w=1 treats the triple as a point, so the translation in entries 12..14 is added; w=0
			// treats it as a direction, which the translation leaves unchanged.
			vec.w = setW?1f:0f;
			this.transform(vec);
			
			pointsOut[newPos++]=vec.x;
			pointsOut[newPos++]=vec.y;
			pointsOut[newPos++]=vec.z;
			pointsOut[newPos++]=vec.w;
				
		}

		DC3DVec4f.TempVectorPool.release(vec);
	}
	
	public void rotateToCamera(DC3DCamera camera)
	{
		// The position in entries 12..14 is saved first because copyFrom overwrites the matrix
		// with the camera transform.
		float x=matrix[12];
		float y=matrix[13];
		float z=matrix[14];
		copyFrom(camera.getCameraTransform());
		// a1..d1 keep row 2 (entries 2, 6, 10, 14) before row 1 is copied over it. In the 3x3
		// block, the net effect is that row 0 is kept, the new row 1 is minus the old row 2, and
		// the new row 2 is minus the old row 1.
		float a1=matrix[2];
		float b1=matrix[6];
		float c1=matrix[10];
		float d1=matrix[14];
		
		
		matrix[2]=matrix[1];
		matrix[6]=matrix[5];
		matrix[10]=matrix[9];
		matrix[14]=matrix[13];
		
		matrix[1]=-a1;
		matrix[5]=-b1;
		matrix[9]=-c1;
		matrix[13]=-d1;
		
		
		
		
		// Negating here turns the copied row 1 into its negative for the three rotation columns;
		// entry 14 is skipped because the saved z replaces it below.
		matrix[2]=-matrix[2];
		matrix[6]=-matrix[6];
		matrix[10]=-matrix[10];
		
		
		// Restoring the saved position gives the result the camera's reworked orientation but this
		// transform's own location; the bottom row (3, 7, 11, 15) stays as copied from the camera.
		matrix[12]=x;
		matrix[13]=y;
		matrix[14]=z;
		
	}
	
	boolean isWUnity()
	{
		// True only when the bottom row is exactly 0,0,0,1, the case in which preTranslate just
		// adds to entries 12..14 and postTranslateFast matches it.
		return ((matrix[3]==0)&&(matrix[7]==0)&&(matrix[11]==0)&&(matrix[15]==1));
	}

	
	
    /**
     * Caches of temporary matrixes that can be used when performing matrix operations, this to avoid excessive allocations
     */
    public static class TempMatrixPool
    {
        /**
         * Each thread gets its own free and used lists, so get() only hands out arrays that were
         * released in the same thread.
         */
        private static ThreadLocal<Vector<float[]>> freeList = new ThreadLocal<Vector<float[]>>() {
            protected synchronized Vector<float[]> initialValue() {
                return new Vector<float[]>(2);
            }
        };

        /**
         * Records each array handed out by get() in this thread and not yet released.
         */
        private static ThreadLocal<Vector<float[]>> usedList = new ThreadLocal<Vector<float[]>>() {
            protected synchronized Vector<float[]> initialValue() {
                return new Vector<float[]>(2);
            }
        };
        
        /** 
         * Return a temperorary matrix instance. 
         * NOTE! The returned matrix might not be filled with zeroes.
         */
        public static float[] get()
        {
        	float[] newVec ;
            // Pops the most recently released array when one is free and otherwise allocates;
            // contents are whatever the previous user left, so callers must overwrite all 16
            // entries, as mul zeroes its sum first.
            if (freeList.get().size() == 0)
            {
                newVec = new float[16];
            } 
            else 
            {
            	final int removeIndex = freeList.get().size() - 1;
            	newVec = freeList.get().lastElement();
               	freeList.get().remove(removeIndex);
            }
            usedList.get().add(newVec);
            return newVec;
        }

        /**
         * Release a temporary matrix again
         * @param newVec The matrix to release
         */
        public static void release(float[] newVec)
        {
            // Vector.remove(Object) compares with equals, which for arrays is identity, so only
            // that exact array leaves usedList. Each get needs exactly one release in the same
            // thread: releasing an array twice puts it on the free list twice, and two later get
            // calls could then hand out the same array.
            usedList.get().remove(newVec);
            // The array becomes available for reuse; an array never taken from get() is accepted
            // too and joins the free list.
            freeList.get().add(newVec);
        }

    }
    
    
}
