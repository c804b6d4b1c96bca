/*
 * Draws a mesh with its own transform, color and GL effect, either directly or through a shared
 * static batch. In the direct path, render calls renderDirect, which multiplies the node transform
 * onto the modelview matrix and passes drawing to the mesh. In the batch path, addToBuffers bakes
 * the transformed vertices, texture coordinates and colors into static arrays, and flushBuffer
 * draws them all with one glDrawElements call and then resets the cursors. applyEffect and
 * unapplyEffect map the EFFECT_ codes to GL state. Those two methods, setEffectBatch and
 * flushBuffer all share static effect state.
 */
package com.talriro.minigolfcommon.engine3D;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DC3DSceneNode {
	
	protected boolean mRendered;
	/**
	 * Column-major 4x4 matrix. addToBuffers uses it to bake vertices, and renderDirect loads it
	 * into GL.
	 */
	private DC3DTransform mTransform = new DC3DTransform();
	private static final int DIRECT_RENDER_LIMIT = 1;
	private DC3DMesh mMesh;
	/**
	 * Owned by the node: both setBoundingSphere overloads copy values into it rather than
	 * replacing it.
	 */
	private DC3DBoundingSphere mBoundingSphere = new DC3DBoundingSphere();
	/**
	 * Packed ARGB: alpha is in bits 24-31, red in 16-23, green in 8-15 and blue in 0-7, as
	 * unpacked in addToBuffers and renderDirect.
	 */
	private int mColor;
	private boolean mColorEnabled;
	private int mEffect;
	private int mDrawingOrder;
	/**
	 * Static scratch buffer that every renderDirect call refills, so it assumes one rendering
	 * thread.
	 */
	private static FloatBuffer trnBuffer = BufferUtils.newFloatBuffer(16);
	
	/**
	 * The batch holds 4000 vertices and 6000 indices (2000 triangles). The arrays below are sized
	 * per component: 3 position floats, 2 texture floats and 4 color floats per vertex.
	 */
	private static final int VERTEX_BUFFER_SIZE = 4 * 1000;
	private static final int INDEX_BUFFER_SIZE = 2 * 3 * 1000;
	/**
	 * Write cursors counted in vertices and in indices. flushBuffer sets both back to 0.
	 */
	private static int smVertexBufferIndex = 0;
	private static int smIndexBufferIndex = 0;
	private static float []smVertexBuffer = new float[VERTEX_BUFFER_SIZE * 3];
	private static float []smTextureBuffer = new float[VERTEX_BUFFER_SIZE * 2];
	private static float []smColorBuffer = new float[VERTEX_BUFFER_SIZE * 4];
	private static short []smIndexBuffer = new short[INDEX_BUFFER_SIZE];
	/**
	 * Native buffers mirroring the Java arrays. flushBuffer copies into them before handing
	 * pointers to GL.
	 */
	private static FloatBuffer vertexFloatBuffer = BufferUtils.newFloatBuffer( smVertexBuffer.length );
	private static FloatBuffer textureFloatBuffer = BufferUtils.newFloatBuffer( smTextureBuffer.length );
	private static FloatBuffer colorFloatBuffer = BufferUtils.newFloatBuffer( smColorBuffer.length );
	private static ShortBuffer indexShortBuffer = BufferUtils.newShortBuffer( smIndexBuffer.length ); 

	
	/**
	 * Appends this node's mesh to the shared batch in transformed space. Color comes from
	 * per-vertex data, else from the node color when enabled, else white.
	 */
	private void addToBuffers() {
		int numVert = mMesh.getNumVertices();
		float []vertices = mMesh.getVertices();
		float []textCoords = mMesh.getTextureCoords();
		float []colors = mMesh.getColors();
		int numInds = mMesh.getNumIndices();
		short []indices = mMesh.getIndices();
		float []trn = mTransform.getMatrix();
		DC3DTexture texture = mMesh.mTexture;
		
		// Remembers where this mesh's vertices start so its local indices can be rebased. With 10
		// vertices already batched, local index 2 becomes 12.
		int vertBaseIndex = smVertexBufferIndex;
		
		for(int i=0;i<numVert;i++) {
			
			float x = vertices[i*3+0];
			float y = vertices[i*3+1];
			float z = vertices[i*3+2];
			
			// The translation sits in trn[12..14]. For an identity matrix with translation
			// (5,0,0), point (1,0,0) becomes (6,0,0).
			smVertexBuffer[smVertexBufferIndex*3+0] = x*trn[0]+y*trn[4]+z*trn[8]+trn[12];
			smVertexBuffer[smVertexBufferIndex*3+1] = x*trn[1]+y*trn[5]+z*trn[9]+trn[13];
			smVertexBuffer[smVertexBufferIndex*3+2] = x*trn[2]+y*trn[6]+z*trn[10]+trn[14];
			
			if( texture != null ) {
				
				float texX = textCoords[i*2+0];
				float texY = textCoords[i*2+1];
				
				// Maps the unit coordinate into the texture's rectangle. With width 0.5 and posX
				// 0.25, u = 1 gives 0.75.
				smTextureBuffer[smVertexBufferIndex*2+0] = texX * texture.getWidth() + texture.getPosX();
				smTextureBuffer[smVertexBufferIndex*2+1] = texY * texture.getHeight() + texture.getPosY();
			}else {
				smTextureBuffer[smVertexBufferIndex*2+0] = 0;
				smTextureBuffer[smVertexBufferIndex*2+1] = 1;
			}
			
			// set color in case color information is available 
			if( colors != null ) {
				smColorBuffer[smVertexBufferIndex*4+0] = colors[i*4+0]; 
				smColorBuffer[smVertexBufferIndex*4+1] = colors[i*4+1];
				smColorBuffer[smVertexBufferIndex*4+2] = colors[i*4+2];
				smColorBuffer[smVertexBufferIndex*4+3] = colors[i*4+3];
			} else {
				if(mColorEnabled) {
					// Each 8-bit channel is multiplied by 1/256, so 0x80 gives 0.5. Alpha comes
					// from the top byte but goes in the fourth slot.
					smColorBuffer[smVertexBufferIndex*4+0] = ((mColor >> 16)&0xff) * 0.00390625f;
					smColorBuffer[smVertexBufferIndex*4+1] = ((mColor >> 8)&0xff) * 0.00390625f;
					smColorBuffer[smVertexBufferIndex*4+2] = (mColor & 0xff) * 0.00390625f;
					smColorBuffer[smVertexBufferIndex*4+3] = ((mColor >> 24)&0xff) * 0.00390625f;
				}else {
					// White, so a modulating texture shows unchanged.
					smColorBuffer[smVertexBufferIndex*4+0] = 1;
					smColorBuffer[smVertexBufferIndex*4+1] = 1;
					smColorBuffer[smVertexBufferIndex*4+2] = 1;
					smColorBuffer[smVertexBufferIndex*4+3] = 1;
				}
			}
			
			smVertexBufferIndex++;
		}
		
		for(int i=0;i<numInds;i++) {
			// Cast to short, which relies on the 4000-vertex capacity staying within the short
			// range.
			smIndexBuffer[smIndexBufferIndex] = (short) ( indices[i] + vertBaseIndex );
			smIndexBufferIndex++;
		}
	}
	
	
	/**
	 * Last effect applied while batching, where 0 means none. While _effectBatchOn is true,
	 * applyEffect skips repeats and unapplyEffect does nothing.
	 */
	private static int _currentEffect = 0;
	private static boolean _effectBatchOn = false;
	/**
	 * Set by setEffectBatch(false) so that the next applyEffect undoes any effect left active by
	 * batching.
	 */
	private static boolean _clearEffectNextFrame = false;
	
	// draw effects 
	/** No depth test. Depth testing is enabled by default. */
	public static final int EFFECT_NO_DEPTH_TEST = 1; 
	/** Both alpha blending and culling is turned off. Alpha blending is off by default. */
	public static final int EFFECT_NO_CULLING_AND_ALPHA_BLEND = 2; 
	/** Culling is turned off. Culling is enabled by default. */
	public static final int EFFECT_NO_CULLING = 3;
	/**
	 * Codes 4 to 7 combine alpha blending with depth writes off and/or culling off. Code 7 blends
	 * with destination factor GL_ONE, which makes it additive.
	 */
	public static final int EFFECT_ALPHA_BLEND_AND_NO_DEPTH_WRITING = 4;
	public static final int EFFECT_ALPHA_BLEND = 5;
	public static final int EFFECT_NO_CULLING_ALPHA_BLEND_AND_NO_DEPTH_WRITING = 6;
	public static final int EFFECT_NO_CULLING_ADDITIVE_ALPHA_BLEND_AND_NO_DEPTH_WRITING = 7;
	
	
	/**
	 * Sets the GL state for one effect code. Code 0 and unknown codes change nothing.
	 */
	protected static void applyEffect( GL10 gl , int effect ) {
		
		if(_clearEffectNextFrame) {
			// _effectBatchOn is already false by the time this runs, so unapplyEffect really
			// restores the state here.
			unapplyEffect( gl, _currentEffect );
			_currentEffect = 0;
			_clearEffectNextFrame = false;
		}
		
		// if effect batching is on, check if current effect equals to the new effect param
		if( _effectBatchOn ) {
			// Two consecutive draws with effect 5 in batch mode: the second returns here because
			// blending is already on.
			if( _currentEffect == effect )
				return;
			_currentEffect = effect;
		}
		
		switch( effect ) {
		case EFFECT_NO_DEPTH_TEST:
			gl.glDisable(GL10.GL_DEPTH_TEST);
		break;
		
		case EFFECT_NO_CULLING_AND_ALPHA_BLEND:
			gl.glDisable( GL10.GL_CULL_FACE );
			gl.glEnable( GL10.GL_BLEND );
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		break;
		
		case EFFECT_NO_CULLING:
			gl.glDisable( GL10.GL_CULL_FACE );
		break;
		
		case EFFECT_ALPHA_BLEND_AND_NO_DEPTH_WRITING:
			gl.glEnable( GL10.GL_BLEND );
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
			gl.glDepthMask( false );
		break;
		
		case EFFECT_ALPHA_BLEND:
			gl.glEnable( GL10.GL_BLEND );
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		break;
		
		case EFFECT_NO_CULLING_ALPHA_BLEND_AND_NO_DEPTH_WRITING:
			gl.glDisable( GL10.GL_CULL_FACE );
			gl.glEnable( GL10.GL_BLEND );
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
			gl.glDepthMask( false );
		break;
		
		case EFFECT_NO_CULLING_ADDITIVE_ALPHA_BLEND_AND_NO_DEPTH_WRITING:
			gl.glDisable( GL10.GL_CULL_FACE );
			gl.glEnable( GL10.GL_BLEND );
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );
			gl.glDepthMask( false );
		break;
				
		default:
		break;
		}
	}
	
	
	/**
	 * Draws the whole batch with one call, then leaves GL with most state disabled and the cursors
	 * at 0. An empty batch returns before any GL call.
	 */
	public static void flushBuffer( GL10 gl , boolean colorEnabled , boolean texEnabled , int texID  , int effect ) {
		if(smIndexBufferIndex==0)
			return;
		
		// Baseline state is set on each flush so that earlier effects and unbalanced state do not
		// carry into this draw.
		gl.glEnable( GL10.GL_DEPTH_TEST );
		gl.glDisable( GL10.GL_ALPHA_TEST );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glDisable( GL10.GL_LIGHTING );
		gl.glEnable( GL10.GL_CULL_FACE );
		gl.glCullFace( GL10.GL_BACK );
		gl.glColor4f( 1, 1, 1, 1 );
		
		vertexFloatBuffer.clear();
		// Copies the whole array, but glDrawElements reads only vertices referenced by the first
		// smIndexBufferIndex indices.
		BufferUtils.copy(smVertexBuffer, vertexFloatBuffer, smVertexBuffer.length , 0);
		vertexFloatBuffer.flip();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexFloatBuffer);
		
		
		// mesh has texture
		if( texEnabled ) {
			gl.glEnable( GL10.GL_TEXTURE_2D );
			// MODULATE multiplies each texel by the vertex color, so the white default leaves the
			// texture unchanged.
			gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE , GL10.GL_MODULATE );
		
			BufferUtils.copy(smTextureBuffer, textureFloatBuffer, smTextureBuffer.length , 0);
			textureFloatBuffer.flip();
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
			// if USE_GL13_FEATURES, u need to set matrix mode manually
			if( DC3DTexture.USE_GL13_FEATURES ) {
				// The texture matrix is set to identity so the batched coordinates are used as
				// they stand. Modelview mode is then restored.
				gl.glMatrixMode( GL10.GL_TEXTURE );
				gl.glLoadIdentity();
				gl.glMatrixMode( GL10.GL_MODELVIEW );
			}
				
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureFloatBuffer);
		}else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		
		// mesh has color
		if( colorEnabled ) {
			// Turning on per-vertex color also enables alpha blending, so the alpha channel takes
			// effect.
			gl.glEnable( GL10.GL_BLEND );
			gl.glBlendFunc( GL10.GL_SRC_ALPHA , GL10.GL_ONE_MINUS_SRC_ALPHA );
			
			BufferUtils.copy(smColorBuffer, colorFloatBuffer, smColorBuffer.length , 0);
			colorFloatBuffer.flip();
			
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorFloatBuffer);
		}else {
			gl.glDisable( GL10.GL_BLEND );
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		
		// apply effects 
		
		applyEffect(gl,effect);
		
		indexShortBuffer.clear();
		// Only the filled part of the index array is uploaded, unlike the vertex arrays.
		indexShortBuffer.put(smIndexBuffer,0,smIndexBufferIndex);
		indexShortBuffer.flip();
		try{
			// A thrown exception is printed and swallowed, so unapplying the effect and resetting
			// the cursors still run.
			gl.glDrawElements(GL10.GL_TRIANGLES, smIndexBufferIndex, GL10.GL_UNSIGNED_SHORT, indexShortBuffer);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		unapplyEffect(gl,effect);
		
		// One triangle per three indices: 6000 indices add 2000.
		DC3DSceneManager.mTriangleCount += smIndexBufferIndex / 3;
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		// must reset lighting 
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable( GL10.GL_CULL_FACE );
		gl.glDisable( GL10.GL_ALPHA_TEST );
		
		// Without this reset, the next addToBuffers would append after the drawn data and rebase
		// its indices onto stale vertices.
		smVertexBufferIndex = 0;
		smIndexBufferIndex = 0;
		
	}
	
	public void attachMesh(DC3DMesh mesh) {
		mMesh = mesh;
	}
	public DC3DBoundingSphere getBoundingSphere() {
		return mBoundingSphere;
	}
	public int getColor() {
		return mColor;
	}
	public boolean getColorEnabled() {
		return mColorEnabled;
	}
	public int getDrawingOrder() {
		return mDrawingOrder;
	}
	public int getEffect() {
		return mEffect;
	}
	public DC3DMesh getMesh() {
		return mMesh;
	}
	public DC3DTransform getTransform() {
		return mTransform;
	}
	
	
	/**
	 * Draws at once through renderDirect when a mesh is attached, passing on only gl and effect.
	 * Without a mesh nothing is drawn.
	 */
	public void render( GL10 gl , boolean useColor , boolean useTexture , int textureID, int effect ) {
		
		if(mMesh!=null) {
			renderDirect(gl,effect);
		}
	}
	
	/**
	 * Enabling clears _currentEffect so the first effect is applied for real. Disabling defers the
	 * undo to the next applyEffect.
	 */
	public static void setEffectBatch( boolean enable ) {
		if(!enable)
			_clearEffectNextFrame = true;
		else
			_currentEffect = 0;
		
		_effectBatchOn = enable;
	}
	
	
	/**
	 * Restores the default state for an effect code. While batching it returns early, leaving the
	 * effect active for the following draws.
	 */
	protected static void unapplyEffect( GL10 gl , int effect ) {
		if( _effectBatchOn )
			return;
		
		switch( effect ) {
		case EFFECT_NO_DEPTH_TEST:
			gl.glEnable(GL10.GL_DEPTH_TEST);
		break;
		
		case EFFECT_ALPHA_BLEND_AND_NO_DEPTH_WRITING:
			gl.glDisable( GL10.GL_BLEND );
			gl.glDisable( GL10.GL_ALPHA_TEST );
			gl.glAlphaFunc( GL10.GL_ALWAYS, 0 );
			gl.glDepthMask( true );
		break;
		
		case EFFECT_NO_CULLING:
			gl.glEnable( GL10.GL_CULL_FACE );
		break;
		
		case EFFECT_NO_CULLING_AND_ALPHA_BLEND:
			gl.glEnable( GL10.GL_CULL_FACE );
			gl.glDisable( GL10.GL_BLEND );
			gl.glDisable( GL10.GL_ALPHA_TEST );
			gl.glAlphaFunc( GL10.GL_ALWAYS, 0 );
		break;
		
		case EFFECT_ALPHA_BLEND:
			gl.glDisable( GL10.GL_BLEND );
			gl.glDisable( GL10.GL_ALPHA_TEST );
			gl.glAlphaFunc( GL10.GL_ALWAYS, 0 );
		break;
		
		case EFFECT_NO_CULLING_ALPHA_BLEND_AND_NO_DEPTH_WRITING:
			gl.glEnable( GL10.GL_CULL_FACE );
			gl.glDisable( GL10.GL_BLEND );
			gl.glDisable( GL10.GL_ALPHA_TEST );
			gl.glAlphaFunc( GL10.GL_ALWAYS, 0 );
			gl.glDepthMask( true );
		break;
		
		case EFFECT_NO_CULLING_ADDITIVE_ALPHA_BLEND_AND_NO_DEPTH_WRITING:
			// The blend function goes back to the standard alpha pair before blending is disabled,
			// so a later plain GL_BLEND enable does not stay additive.
			gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
			
			gl.glEnable( GL10.GL_CULL_FACE );
			gl.glDisable( GL10.GL_BLEND );
			gl.glDisable( GL10.GL_ALPHA_TEST );
			gl.glAlphaFunc( GL10.GL_ALWAYS, 0 );
			gl.glDepthMask( true );
		break;
		
		default:
		break;
		}
	}
	
	/**
	 * The push/pop pair keeps this node's transform from affecting later draws. The mesh also
	 * receives the raw matrix through setModelView.
	 */
	public void renderDirect( GL10 gl , int effect) {
		
		if(mColorEnabled)
			gl.glColor4f(((mColor >> 16)&0xff) * 0.00390625f,((mColor >> 8)&0xff) * 0.00390625f,(mColor & 0xff) * 0.00390625f,((mColor >> 24)&0xff) * 0.00390625f);
		else
			gl.glColor4f(1, 1, 1, 1);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		float []trnMat = mTransform.getMatrix();
		trnBuffer.clear();
		trnBuffer.put(trnMat);
		trnBuffer.flip();
		
		gl.glPushMatrix();
			gl.glMultMatrixf(trnBuffer);
			
			mMesh.setModelView(trnMat);
			mMesh.renderMesh(gl,mColorEnabled , effect);
			
			// Resets the color to white so later draws are not tinted by this node.
			gl.glColor4f(1, 1, 1, 1);
		
		gl.glPopMatrix();
	}
	
	/**
	 * True when either the node color or per-vertex mesh colors will affect the output.
	 */
	protected boolean renderWithColor() {
		return mColorEnabled || (mMesh!=null && mMesh.getColors()!=null);
	}
	
	/**
	 * Returns the node to defaults for reuse. It detaches the mesh and sets the bounding radius to
	 * -1.
	 */
	public void reset() {
		mTransform.setIdentity();
		if( mMesh != null ) {
			mMesh = null;
		}
		
		mDrawingOrder = 0;
		mColor = 0;
		mColorEnabled = false;
		mEffect = 0;
		mBoundingSphere.mRadius = -1;
		mRendered = false;
	}
	
	public void setBoundingSphere( float x , float y , float z , float radius ) {
		mBoundingSphere.mX = x;
		mBoundingSphere.mY = y;
		mBoundingSphere.mZ = z;
		mBoundingSphere.mRadius = radius;
	}
	
	public void setBoundingSphere( DC3DBoundingSphere bs ) {
		mBoundingSphere.mX = bs.mX;
		mBoundingSphere.mY = bs.mY;
		mBoundingSphere.mZ = bs.mZ;
		mBoundingSphere.mRadius = bs.mRadius;
	}
	
	public void setColor(int color) {
		mColor = color;
	}
	public void setColorEnabled(boolean colorEnabled) {
		mColorEnabled = colorEnabled;
	}
	public void setDrawingOrder(int drawOrder) {
		mDrawingOrder = drawOrder;
	}
	public void setEffect(int effect) {
		mEffect = effect;
	}
}
