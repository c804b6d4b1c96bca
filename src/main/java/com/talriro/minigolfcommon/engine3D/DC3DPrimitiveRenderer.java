/*
 * Draws a vertex array as GL lines using a color and line width kept in fields; setColor,
 * setLineWidth and setRenderedType store state that each renderPrimitive call reads. Until the
 * setters run, the color components and line width are zero and the type is PRIMITIVE_LINE.
 */
package com.talriro.minigolfcommon.engine3D;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//This class contains ability to render different primitive shapes.
public class DC3DPrimitiveRenderer
{
    ///////////////////////////////////////////////////////////////////////////
    //Constants
    ///////////////////////////////////////////////////////////////////////////
	
	public static final int PRIMITIVE_LINE  = 0;
	
    ///////////////////////////////////////////////////////////////////////////
    //                Variables
    ///////////////////////////////////////////////////////////////////////////
	
	private float mColorR;
	private float mColorG;
	private float mColorB;
	private float mColorA;
	
	private float mLineWidth;
	/**
	 * Selects the GL draw mode in renderPrimitive; only PRIMITIVE_LINE maps to a mode.
	 */
	private int mPrimitiveType;
	
	 ///////////////////////////////////////////////////////////////////////////
    //                Methods
    ///////////////////////////////////////////////////////////////////////////
	
	public void renderPrimitive(GL10 gl, float[] vertices, int vertCount)
	{
		// A new buffer is created on every call. Only the first vertCount*3 floats of vertices
		// are copied.
		FloatBuffer buffer = BufferUtils.newFloatBuffer(vertCount * 3);
		buffer.put(vertices, 0, vertCount * 3);
		buffer.flip();
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The pointer reads the buffer's contents only when the draw call runs.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer);
		
		gl.glLineWidth(mLineWidth);
		gl.glColor4f(mColorR, mColorG, mColorB, mColorA);
		
		int type = -1;
		switch(mPrimitiveType)
		{
		   case PRIMITIVE_LINE:
			   type = GL10.GL_LINES;
			   break;
			  default:
				 System.out.println("Error: Wrong primitive type"); 
		}
		
		// vertCount counts vertices, so with GL_LINES each pair forms one segment: 4 vertices give
		// 2 segments.
		gl.glDrawArrays(type, 0, vertCount);
		
		// Turning the vertex array off again keeps this client state from carrying into later
		// draws.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	public void setColor(float r, float g, float b, float a)
	{
		mColorR = r;
		mColorG = g;
		mColorB = b;
		mColorA = a;
	}
	
	public void setLineWidth(float lineWidth)
	{
		mLineWidth = lineWidth;
	}
	
	public void setRenderedType(int type)
	{
		mPrimitiveType = type;
	}
}
