package com.talriro.minigolfcommon.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One textured quad drawn through GL10 client-side arrays, using the texture name held in
 * textures[0].
 */
public class Sprite 
{
	private float[] vertices;
	private byte[] indices;
	private float[] texture;
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ByteBuffer indexBuffer;
	
	private int[] textures = new int[1];
	
	public Sprite() 
	{
	    //just a big quad
	    vertices = new float[] 
		{
	    	-1.0f, -1.0f,  1.0f,
	        1.0f, -1.0f,  1.0f,
	        -1.0f,  1.0f,  1.0f,
	        1.0f, 1.0f,  1.0f
	    };
	    
		//texture. order is pretty obvious
	    texture = new float[] 
	    {
	    	//Mapping coordinates for the vertices
	        0.0f, 0.0f, // top left (V2)
	        0.0f, 0.25f, // bottom left (V1)
	        0.25f, 0.0f, // top right (V4)
	        0.25f, 0.25f // bottom right (V3)
	    };
	    
	    	//Indices which determines which vertex to come first and then second 
	    indices = new byte[] 
	    {
	    	0, 1, 3,
			0, 3, 2
	    };
	    
		// The vertex buffer.
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	    // Direct buffers passed to GL must use native byte order.
	    byteBuf.order(ByteOrder.nativeOrder());
	    vertexBuffer = byteBuf.asFloatBuffer();
	    vertexBuffer.put(vertices);
	    // Rewind so GL reads from the first element.
	    vertexBuffer.position(0);
	    
		//The texture buffer
	    ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(texture.length * 4);
	    byteBuf2.order(ByteOrder.nativeOrder());
	    textureBuffer = byteBuf2.asFloatBuffer();
	    textureBuffer.put(texture);
	    textureBuffer.position(0);
	    
		// The index buffer.
	    indexBuffer = ByteBuffer.allocateDirect(indices.length);
	    indexBuffer.put(indices);
	    indexBuffer.position(0);
	}
	    
	public void Draw(GL10 gl) 
	{
		//bind the texture and make the GPU render the groups of 3 
		//vertices until you reach the maximum number of them
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    // With these vertices, both triangles (0,1,3) and (0,3,2) wind counter-clockwise, so they
	    // count as front faces.
	    gl.glFrontFace(GL10.GL_CCW);
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	    gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	    // Disabled again so later draws do not read these arrays.
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
