package com.talriro.minigolfcommon.engine3D;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.RendererResource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Holds one triangle mesh as plain arrays and draws it either from GL buffer objects (the default)
 * or from client-side arrays that are refilled on every draw. Once uploaded, it registers with
 * GLRenderer so onReload can rebuild its buffers.
 */
public class DC3DMesh implements RendererResource
{
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

	protected static final boolean USE_FLIPPED_Y_Z = true;
	
    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////

	protected static byte[] smDis;
	protected int smOffset;

	protected float[]     mVertexBuf;
	protected float[]     mTextureBuf;
	protected float[]     mColorBuf;
	protected byte[]      mMaterialBuf;
	protected short[]     mIndexBuf;
	protected int         mVertexCount;
	protected int         mIndexCount;
	protected boolean     mHasTextureCoords;
	protected boolean     mHasColorCoords;
	protected boolean     mHasFaceMaterials;
	
	protected int vertexBufferIndex   = 0;
	protected int texcoordBufferIndex = 0;
	protected int colorBufferIndex    = 0;
	protected int indexBufferIndex    = 0;
	protected FloatBuffer vertexFloatBuffer;
	protected FloatBuffer textureFloatBuffer;
	protected FloatBuffer colorFloatBuffer;
	protected ShortBuffer indexShortBuffer;
	
	protected boolean _useStaticVBO = true;
	
	DC3DTexture mTexture;
	protected float[] _modelView;
	
	  ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////
	
	public boolean createFromArrays(float[] vertices, float[] textureCoords, float[] colors, int c) {
        reset();
        mVertexBuf = new float[c * 3];
        // This buffer is used only by the client-array path in renderMesh.
        vertexFloatBuffer = BufferUtils.newFloatBuffer(mVertexBuf.length);
        mVertexCount = c;
        for (int i = 0; i < c * 3; ++i) {
            mVertexBuf[i] = vertices[i];
        }
        if (textureCoords != null) {
            mTextureBuf = new float[c * 2];
            textureFloatBuffer = BufferUtils.newFloatBuffer(mTextureBuf.length);
            for (int i = 0; i < c * 2; ++i) {
                mTextureBuf[i] = textureCoords[i];
            }
            mHasTextureCoords = true;
        } else {
            mHasTextureCoords = false;
        }
        if (colors != null) {
            mColorBuf = new float[c * 4];
            colorFloatBuffer = BufferUtils.newFloatBuffer(mColorBuf.length);
            for (int i = 0; i < c * 4; ++i) {
                mColorBuf[i] = colors[i];
            }
            mHasColorCoords = true;
        } else {
            mHasColorCoords = false;
        }
        mHasFaceMaterials = false;
        // With no index list, only the client-array path can draw these vertices in order.
        _useStaticVBO = false;
        return true;
    }
	
    /**
     * File layout, all ints little-endian: vertex count, face count, then three flag bytes. Next
     * come the vertices: x, y, z in 1/128 units, then u, v if textured, then one packed color int
     * if colored. Last come the faces: three index ints each, plus one material byte if flagged.
     * Truncated data throws ArrayIndexOutOfBoundsException.
     */
    public boolean createFromFile(byte[] data) {
        reset();
        smDis = data;
        smOffset = 0;
        int numVertex = readInt();
        int numFaces = readInt();
        // Only a byte equal to 1 counts as present; any other value means absent.
        boolean hasTex = readByte() == 1;
        boolean hasColor = readByte() == 1;
        boolean hasMatIndex = readByte() == 1;

        mVertexBuf = new float[numVertex * 3];
        vertexFloatBuffer = BufferUtils.newFloatBuffer(mVertexBuf.length);
        if (hasTex) {
            mTextureBuf = new float[numVertex * 2];
            textureFloatBuffer = BufferUtils.newFloatBuffer(mTextureBuf.length);
        }
        if (hasColor) {
            mColorBuf = new float[numVertex * 4];
            colorFloatBuffer = BufferUtils.newFloatBuffer(mColorBuf.length);
        }
        mVertexCount = numVertex;
        for (int n = 0; n < numVertex; ++n) {
        	// Fixed point with 7 fraction bits, e.g. a stored 384 becomes 3.0. The read order is
        	// x, then the stored y, then the stored z, and each lands in a different slot.
        	mVertexBuf[n * 3 + 0] = (float)readInt() / 128.0f;
        	// Y and Z are swapped (USE_FLIPPED_Y_Z), with the stored Y negated into Z
        	mVertexBuf[n * 3 + 2] = (float)-readInt() / 128.0f;
        	mVertexBuf[n * 3 + 1] = (float)readInt() / 128.0f;
            if (hasTex) {
            	// Fixed point in 1/1024 units, e.g. 512 becomes 0.5.
            	mTextureBuf[n * 2 + 0] = (float)readInt() / 1024.0f;
            	// V is flipped, e.g. a stored 256 becomes 1 - 0.25 = 0.75.
            	mTextureBuf[n * 2 + 1] = 1.0f - (float)readInt() / 1024.0f;
            }
            if (hasColor) {
                // Packed as ARGB with alpha in the top byte, but stored as RGBA. For example,
                // 0x80FF0000 becomes (1, 0, 0, about 0.502).
                int c = readInt();
                mColorBuf[n * 4 + 0] = (float)((c >> 16) & 0xFF) / 255.0f;
                mColorBuf[n * 4 + 1] = (float)((c >> 8) & 0xFF) / 255.0f;
                mColorBuf[n * 4 + 2] = (float)(c & 0xFF) / 255.0f;
                mColorBuf[n * 4 + 3] = (float)((c >> 24) & 0xFF) / 255.0f;
            }
        }
        mHasTextureCoords = hasTex;
        mHasColorCoords = hasColor;
        // Every face is a triangle, so the index count is always three times the face count.
        int icnt = numFaces * 3;
        mIndexBuf = new short[icnt];
        indexShortBuffer = BufferUtils.newShortBuffer(mIndexBuf.length);
        mIndexCount = icnt;
        int indexCnt = 0;
        if (hasMatIndex) {
            mMaterialBuf = new byte[numFaces];
            mHasFaceMaterials = true;
        }
        int materialIndex = 0;
        while (indexCnt < icnt) {
            // The cast keeps the low 16 bits. Indices above 32767 become negative shorts but are
            // still read correctly because drawing uses GL_UNSIGNED_SHORT (up to 65535).
            mIndexBuf[indexCnt++] = (short)readInt();
            mIndexBuf[indexCnt++] = (short)readInt();
            mIndexBuf[indexCnt++] = (short)readInt();
            if (hasMatIndex) {
                mMaterialBuf[materialIndex++] = readByte();
            }
        }
        return true;
    }
    
    /**
     * Same as createFromArrays, plus the first indexCount entries of indices are copied in as the
     * index list, and the buffer-object setting is left as it was.
     */
    public boolean createFromIndexedArrays(float[] vertices, float[] textureCoords, float[] colors, int vertexCount, short[] indices, int indexCount) {
        reset();
        mVertexBuf = new float[vertexCount * 3];
        vertexFloatBuffer = BufferUtils.newFloatBuffer(mVertexBuf.length);
        mVertexCount = vertexCount;
        for (int i = 0; i < vertexCount * 3; ++i) {
            mVertexBuf[i] = vertices[i];
        }
        if (textureCoords != null) {
            mTextureBuf = new float[vertexCount * 2];
            textureFloatBuffer = BufferUtils.newFloatBuffer(mTextureBuf.length);
            for (int i = 0; i < vertexCount * 2; ++i) {
                mTextureBuf[i] = textureCoords[i];
            }
            mHasTextureCoords = true;
        } else {
            mHasTextureCoords = false;
        }
        if (colors != null) {
            mColorBuf = new float[vertexCount * 4];
            colorFloatBuffer = BufferUtils.newFloatBuffer(mColorBuf.length);
            for (int i = 0; i < vertexCount * 4; ++i) {
                mColorBuf[i] = colors[i];
            }
            mHasColorCoords = true;
        } else {
            mHasColorCoords = false;
        }
        mIndexBuf = new short[indexCount];
        indexShortBuffer = BufferUtils.newShortBuffer(mIndexBuf.length);
        mIndexCount = indexCount;
        for (int i = 0; i < indexCount; ++i) {
            mIndexBuf[i] = indices[i];
        }
        mHasFaceMaterials = false;
        return true;
    }
    
    /**
     * Uploads only while a needed buffer id is still 0, so calling this every frame costs nothing
     * after the first upload. The color buffer id is not part of the check; colors are uploaded
     * only together with the others. Afterwards the client-side buffers are null, so the non-VBO
     * path in renderMesh cannot be used for this mesh.
     */
    protected void generateHardwareBuffers(GL10 gl)
    {
    	if ((vertexBufferIndex == 0) || (indexBufferIndex == 0) || (mTextureBuf != null && texcoordBufferIndex == 0)) {
	    	GL11 gl11 = (GL11)gl;

	        // The same one-slot array receives each id from glGenBuffers in turn.
	        int[] buffer = new int[1];
	        
	        // Buffers to be passed to gl*Pointer() functions must be direct,
	        // i.e., they must be placed on the native heap where the garbage
	        // collector cannot move them.
	        //
	        // Buffers with multi-byte datatypes (e.g., short, int, float)
	        // must have their byte order set to native order

	        // Allocate a vertex-coordinate buffer
	        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertexBuf.length * 4);
	        vbb.order(ByteOrder.nativeOrder());
	        vertexFloatBuffer = vbb.asFloatBuffer();

	        // Load the vertex coordinate data
	        vertexFloatBuffer.put(mVertexBuf);
	        vertexFloatBuffer.position(0);

	        // Create GL-side buffer
	        gl11.glGenBuffers(1, buffer, 0);
	        
	        // Save the identifier of the GL-side buffer
	        vertexBufferIndex = buffer[0];

	        // Bind the buffer and copy the data to the GL heap
	        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex);
	        // The size is in bytes at 4 per float, e.g. 100 vertices give 300 floats and 1200
	        // bytes.
	        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexBuf.length * 4, vertexFloatBuffer, GL11.GL_STATIC_DRAW);
	        
	        // Done copying; free up this memory on the Java heap
	        vertexFloatBuffer = null;		        
	        vbb.clear();
	        vbb.compact();
	    	if (gl11.glGetError() != GL11.GL_NO_ERROR) {
	    		System.err.println("Error generating hardware vertex buffer");
	    	}
	    	
	    	// Allocate an index buffer, being careful to use "short" and 
	        // not "int" for the datatype
	        ByteBuffer ibb = ByteBuffer.allocateDirect(mIndexBuf.length * 2);
	        ibb.order(ByteOrder.nativeOrder());
	        indexShortBuffer = ibb.asShortBuffer();

	        // Load the index data
	        indexShortBuffer.put(mIndexBuf);
	        indexShortBuffer.position(0);

	        // Create GL-side buffer
	        gl11.glGenBuffers(1, buffer, 0);
	        indexBufferIndex = buffer[0];

	        // Bind the buffer and copy the data to the GL heap
	        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);
	        // The size is in bytes at 2 per short, e.g. 50 triangles give 150 indices and 300
	        // bytes.
	        gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexBuf.length * 2, indexShortBuffer, GL11.GL_STATIC_DRAW);
	        
	        // Done copying; free up this memory on the Java heap
	        indexShortBuffer = null;
	        ibb.clear();	        
	        ibb.compact();
	        
	    	if (gl11.glGetError() != GL11.GL_NO_ERROR) {
	    		System.err.println("Error generating hardware index buffer");
	    	}
	        
	        // Allocate a texcoord buffer
	        if (mTextureBuf != null) {
		        ByteBuffer tbb = ByteBuffer.allocateDirect(mTextureBuf.length * 4);
		        tbb.order(ByteOrder.nativeOrder());
		        textureFloatBuffer = tbb.asFloatBuffer();
	
		        // Load the texcoord data
		        textureFloatBuffer.put(mTextureBuf);
		        textureFloatBuffer.position(0);
	
		        // Create GL-side buffer
		        gl11.glGenBuffers(1, buffer, 0);
		        texcoordBufferIndex = buffer[0];
	
		        // Bind the buffer and copy the data to the GL heap
		        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
		        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mTextureBuf.length * 4, textureFloatBuffer, GL11.GL_STATIC_DRAW);
		        
		        // Done copying; free up this memory on the Java heap
		        textureFloatBuffer = null;		        
		        tbb.clear();
		        tbb.compact();
		    	if (gl11.glGetError() != GL11.GL_NO_ERROR) {
		    		System.err.println("Error generating hardware texcoord buffer");
		    	}
	        }
	        // Allocate a color buffer
	        if (mColorBuf != null) {
		        ByteBuffer cbb = ByteBuffer.allocateDirect(mColorBuf.length * 4);
		        cbb.order(ByteOrder.nativeOrder());
		        colorFloatBuffer = cbb.asFloatBuffer();
	
		        // Load the color data
		        colorFloatBuffer.put(mColorBuf);
		        colorFloatBuffer.position(0);
	
		        // Create GL-side buffer
		        gl11.glGenBuffers(1, buffer, 0);
		        colorBufferIndex = buffer[0];
	
		        // Bind the buffer and copy the data to the GL heap
		        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex);
		        gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mColorBuf.length * 4, colorFloatBuffer, GL11.GL_STATIC_DRAW);
		        
		        // Done copying; free up this memory on the Java heap
		        colorFloatBuffer = null;		        
		        cbb.clear();
		        cbb.compact();
		    	if (gl11.glGetError() != GL11.GL_NO_ERROR) {
		    		System.err.println("Error generating hardware colour buffer");
		    	}
	        }
	        
	        // Now that we have hardware buffers, add this DC3DMesh to the renderer's
	        // list of managed resources so the hardware buffers are regenerated
	        // through onReload()
	        GLRenderer.registerResource(this);
        }
    }
    
    public float[] getColors() {
        return mColorBuf;
    }

    public byte[] getFaceMaterials() {
        return mMaterialBuf;
    }

    public short[] getIndices() {
        return mIndexBuf;
    }

    public int getNumIndices() {
        return mIndexCount;
    }

    public int getNumVertices() {
        return mVertexCount;
    }

    public DC3DTexture getTexture() {
        return mTexture;
    }

    public float[] getTextureCoords() {
        return mTextureBuf;
    }

    public float[] getVertices() {
        return mVertexBuf;
    }
    
    /**
     * NOTE: If you override this method, you must call <superclass>.onReload(gl) prior to doing any other gl calls
     */
    @Override
    public void onReload(GL10 gl)
    {
    	// Zeroing the ids is what lets the guard in generateHardwareBuffers pass, so every buffer
    	// is created again.
    	if (_useStaticVBO) {
	    	// Reset the old buffer index values
	    	vertexBufferIndex = 0;
	    	indexBufferIndex = 0;
	    	colorBufferIndex = 0;
	    	texcoordBufferIndex = 0;
	    	// Recreate the hardware buffers
	    	generateHardwareBuffers(gl);
    	}
    }

    /**
     * There is no bounds check; reading past the end of smDis throws.
     */
    protected byte readByte() {
        byte v = smDis[smOffset];
        smOffset++;
        return v;
    }

    // Little-endian 32-bit float
    protected float readFloat() {
        // Same byte layout as readInt, with the bits taken as an IEEE float.
        int v = (smDis[smOffset] & 0xFF)
                | ((smDis[smOffset + 1] & 0xFF) << 8)
                | ((smDis[smOffset + 2] & 0xFF) << 16)
                | ((smDis[smOffset + 3] & 0xFF) << 24);
        smOffset += 4;
        return Float.intBitsToFloat(v);
    }

    // Little-endian 32-bit int
    protected int readInt() {
        // For example, the bytes 01 02 00 00 give 513.
        int v = (smDis[smOffset] & 0xFF)
                | ((smDis[smOffset + 1] & 0xFF) << 8)
                | ((smDis[smOffset + 2] & 0xFF) << 16)
                | ((smDis[smOffset + 3] & 0xFF) << 24);
        smOffset += 4;
        return v;
    }

    /**
     * Sets up all the GL state the draw needs, then turns it back off afterwards. When it returns,
     * depth test, blending and culling are always disabled.
     */
    public void renderMesh(GL10 gl, boolean isTransparent, int customEffectId) {
    	 // Create the VBO hardware buffers for this mesh's geometry,
        // and pass them to the GL
    	if (_useStaticVBO)
    		generateHardwareBuffers(gl);
        GL11 gl11 = (GL11)gl;
        gl11.glEnable(GL10.GL_DEPTH_TEST);
        gl11.glDisable(GL10.GL_ALPHA_TEST);
        // Per-vertex colors carry alpha, so colored meshes always blend.
        if (isTransparent || mHasColorCoords) {
            gl11.glEnable(GL10.GL_BLEND);
            gl11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            gl11.glDisable(GL10.GL_BLEND);
        }
        gl11.glDisable(GL10.GL_LIGHTING);
        // With the default counter-clockwise front face, triangles wound clockwise are not drawn.
        gl11.glEnable(GL10.GL_CULL_FACE);
        gl11.glCullFace(GL11.GL_BACK);
        
        if(_useStaticVBO) {
	    	// Bind to the buffer. Future calls to glVertexPointer() will
	        // reference offsets within this buffer
	        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferIndex);
	
	        // Enable use of vertex array
	        gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
	
	        // Specify where the vertex data lives in the buffer
	        gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
        } else {
        	// Enable use of vertex array
        	vertexFloatBuffer.clear();
    	    // The array is copied into the buffer on every draw, so edits made through getVertices
    	    // show up in the next frame.
    	    float[] vb = mVertexBuf;
    	    BufferUtils.copy(vb, vertexFloatBuffer, vb.length, 0);
    	    vertexFloatBuffer.flip();
        	gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);	        
	        gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexFloatBuffer);
        }
        if (mHasTextureCoords && mTexture != null) {
	        gl11.glEnable(GL11.GL_TEXTURE_2D);	        
	        gl11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
	        
	        // Bind the texture
	        gl11.glBindTexture(GL11.GL_TEXTURE_2D, mTexture.getTextureId());
	        
	        // Map the texture coordinates onto the texture's region via the texture matrix
	        gl11.glMatrixMode(GL11.GL_TEXTURE);
	        // Texture coordinates in 0..1 are mapped onto the texture's region as u' = posX +
	        // u*width. For example, with posX 0.5 and width 0.25, u = 1 gives 0.75.
	        gl11.glLoadIdentity();
	        gl11.glTranslatef(mTexture.getPosX(), mTexture.getPosY(), 0.0f);
	        gl11.glScalef(mTexture.getWidth(), mTexture.getHeight(), 1.0f);
	        // Switching back keeps later transforms off the texture matrix.
	        gl11.glMatrixMode(GL11.GL_MODELVIEW);
	        if(_useStaticVBO) {
		        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texcoordBufferIndex);
		        gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		        gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
	        } else {
	        	// Enable use of texcoord array
	        	textureFloatBuffer.clear();
	    	    float[] tb = mTextureBuf;
	    	    BufferUtils.copy(tb, textureFloatBuffer, tb.length, 0);
	    	    textureFloatBuffer.flip();
	        	gl11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		        gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, textureFloatBuffer);	        
	        }
	    } else {
	        // Disable texture
	    	gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	        gl11.glDisable(GL11.GL_TEXTURE_2D);
	    }
	    
	    if(mHasColorCoords) {
	    	if(_useStaticVBO) {
	    		gl11.glEnableClientState(GL11.GL_COLOR_ARRAY);
		    	gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferIndex);    		
		        // Enable use of colour array
		    	gl11.glEnableClientState(GL11.GL_COLOR_ARRAY);
		
		        // Specify where the colour data lives in the buffer
		    	gl11.glColorPointer(4, GL11.GL_FLOAT, 0, 0);
	    	} else {
	        	// Enable use of color array
	        	colorFloatBuffer.clear();
	    	    float[] cb = mColorBuf;
	    	    BufferUtils.copy(cb, colorFloatBuffer, cb.length, 0);
	    	    colorFloatBuffer.flip();
	    	    
	        	gl11.glEnableClientState(GL11.GL_COLOR_ARRAY);	        	
		        gl11.glColorPointer(4, GL11.GL_FLOAT, 0, colorFloatBuffer);
		    }
	    } else {
	    	gl11.glDisableClientState(GL11.GL_COLOR_ARRAY);
	    }    
		
	    gl11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
	    
	    // The effect is applied after the arrays are bound and before drawing, and is undone after
	    // the draw.
	    DC3DSceneNode.applyEffect(gl11, customEffectId);
	    
	    if(_useStaticVBO) {
			// Bind the index buffer. Future calls to glDrawElements() will
	        // reference offsets within this buffer
	        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferIndex);
	        
	        // Draw all triangles in the buffer.
	        gl11.glDrawElements(GL11.GL_TRIANGLES, mIndexBuf.length, GL11.GL_UNSIGNED_SHORT, 0);
	    } else {
	        if (mIndexBuf == null) {
	        	// With no indices, vertices are drawn in order, every three forming one triangle.
	        	gl11.glDrawArrays(GL11.GL_TRIANGLES, 0, mVertexBuf.length / 3);
	        } else {
	        	indexShortBuffer.clear();
	        	// Only the first mIndexCount indices are drawn, so setNumIndices can limit drawing
	        	// to a leading part of the triangles.
	        	indexShortBuffer.put(mIndexBuf, 0, mIndexCount);
	        	indexShortBuffer.flip();
	        	gl11.glDrawElements(GL11.GL_TRIANGLES, mIndexCount, GL11.GL_UNSIGNED_SHORT, indexShortBuffer);
	        }						
	    }
	    
	    // Record how many triangles were just rendered
	    int trianglesDrawn = (mIndexBuf != null ? mIndexBuf.length : mVertexBuf.length / 3) / 3;
	    // Counts every triangle in mIndexBuf, whatever mIndexCount is.
	    DC3DSceneManager.mTriangleCount += trianglesDrawn;
	    
	    DC3DSceneNode.unapplyEffect(gl11, customEffectId);
	    
	    // Unbind the VBO buffers when done so subsequent OpenGL calls
	    // do not change them unexpectedly
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		
		gl11.glDisableClientState(GL11.GL_COLOR_ARRAY);		
		gl11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	    gl11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	    
		gl11.glDisable(GL11.GL_TEXTURE_2D);
	    gl11.glDisable(GL11.GL_BLEND);
	    gl11.glDisable(GL11.GL_DEPTH_TEST);
	    
	    gl11.glDisable(GL11.GL_TEXTURE_2D);
	    gl11.glDisable(GL11.GL_LIGHTING);
	    gl11.glDisable(GL11.GL_CULL_FACE);
	    gl11.glDisable(GL11.GL_ALPHA_TEST);
    }

    public void reset() {
        if (mTexture != null) {
        	// Has to free the opengl texture before the texture object is unregistered and
        	// removed from and by the renderer resource management
        	GLRenderer.queueAction(GLRenderer.Action.FREE_TEXTURE, mTexture.getTextureId());
            GLRenderer.unregisterResource(mTexture);
        }
        mVertexBuf       = null;
        mTextureBuf      = null;
        mColorBuf        = null;
        mIndexBuf        = null;        
        mHasTextureCoords = false;
        mHasColorCoords  = false;        
        mTexture         = null;
        // smDis is static, so a reset on any mesh drops the shared parse data.
        smDis            = null;
        smOffset    	 = 0;
        mVertexCount     = 0;
        mIndexCount      = 0;
        
        // Free up any GL buffers that were created
        if (vertexBufferIndex != 0) {
	    	// Deletion is queued to the renderer rather than issued here because reset has no GL
	    	// context to call.
	    	GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, vertexBufferIndex);
	    	vertexBufferIndex = 0;
        }
        if (indexBufferIndex != 0) {
	    	GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, indexBufferIndex);
	    	indexBufferIndex = 0;
        }
        if (colorBufferIndex != 0) {
	    	GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, colorBufferIndex);
	    	colorBufferIndex = 0;
        }
        if (texcoordBufferIndex != 0) {
	    	GLRenderer.queueAction(GLRenderer.Action.FREE_BUFFER, texcoordBufferIndex);
	    	texcoordBufferIndex = 0;
        }
    }

    public void setModelView(float[] modelView) {
        this._modelView = modelView;
    }

    /**
     * This only changes the client-array draw count and the value returned by getNumIndices.
     */
    public void setNumIndices(int numIndices) {
        this.mIndexCount = numIndices;
    }

    public void setTexture(DC3DTexture texture) {
        this.mTexture = texture;
    }
    
    /**
     * Set this before the first renderMesh call. After the buffers have been uploaded, the
     * client-side buffers are null.
     */
    public void useStaticVBO(boolean useStaticVBO) {
    	_useStaticVBO = useStaticVBO;
    }
}
