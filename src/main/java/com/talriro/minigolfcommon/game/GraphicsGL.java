/*
 * Draws 2D textured quads and filled rectangles through OpenGL ES 1.1 fixed-function calls,
 * holding colour, alpha, scale, rotation, pivot, clip and blend settings that later draws read.
 * reset must hand in the GL11 context before any draw, since every draw path calls through _gl.
 * The resource-id drawImage overloads look up a texture and texel region in a 9-byte-per-entry
 * table from iWrapper, convert it to screen pixels and forward to the core drawImage, which
 * applies alignment and the pivot transform and issues glDrawElements. An anchor system records
 * the bounds of chosen draws into eight slots so that later draws can snap edges or centres to
 * them, either for a set number of draws via setDrawAlignedToAnchor or continuously between
 * startDrawAligned and endDrawAligned. Sprites sharing one texture can instead be gathered with
 * startSpriteBatch and addToSpriteBatch and drawn in one call by endSpriteBatch.
 */
package com.talriro.minigolfcommon.game;

import com.badlogic.gdx.utils.BufferUtils;
import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.Font;

public class GraphicsGL {

    /**
     * Anchor bits are combined with OR; in this class only drawImage(DC3DTexture, ...) reads them,
     * and it looks only at RIGHT, HCENTER, BOTTOM and VCENTER.
     */
    public static final int BASELINE	= 64;
    public static final int BOTTOM	= 32;
    public static final int DOTTED	= 1;
    public static final int HCENTER	= 1;
    public static final int LEFT	= 4;
    public static final int RIGHT	= 8;
    public static final int SOLID	= 0;
    public static final int TOP		= 16;
    public static final int VCENTER	= 2;
    
    /**
     * Each alignment flag is its own bit. The core drawImage reads all of them, while fillRect
     * reads only the four PREV edge-to-opposite-edge flags. The edges come from the slot chosen in
     * setDrawAlignedToAnchor or, in continuous mode, from the previous draw.
     */
    public static final int ALIGN_NONE				= 0;
    public static final int ALIGN_LEFT_TO_PREV_RIGHT_EDGE = 1;
    public static final int ALIGN_RIGHT_TO_PREV_LEFT_EDGE = 2;
    public static final int ALIGN_BOTTOM_TO_PREV_TOP_EDGE = 4;
    public static final int ALIGN_TOP_TO_PREV_BOTTOM_EDGE = 8;
    public static final int ALIGN_LEFT_TO_PREV_LEFT_EDGE = 16;
    public static final int ALIGN_RIGHT_TO_PREV_RIGHT_EDGE = 32;
    public static final int ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE = 128;
    public static final int ALIGN_TOP_TO_PREV_TOP_EDGE = 64;
    public static final int ALIGN_CENTRE_X_TO_CENTRE = 256;
    public static final int ALIGN_CENTRE_Y_TO_CENTRE = 512;
    
    private GL11 _gl;
	
    private boolean _ignoreAspectRatio = false;
	
    /**
     * Anchor slots are 0..7; a draw whose anchor index falls outside that range is drawn but not
     * recorded.
     */
    private int MAX_ANCHORS = 8;
    /**
     * Alignment flags for the coming draws; they are cleared once _nextDrawAnchorCount drops to
     * zero or below.
     */
    private int _nextDrawAlignment = 0;
    /**
     * Edge and centre targets copied from an anchor slot; for vertical edges, top holds the larger
     * y and bottom the smaller.
     */
    private int _nextDrawRightEdge;
    private int _nextDrawLeftEdge;
    private int _nextDrawBottomEdge;
    private int _nextDrawTopEdge;
    private int _nextDrawCentreX;
    private int _nextDrawCentreY;
    /**
     * -1 means draws are not recorded into any slot.
     */
    private int _nextDrawAnchorIndex = -1;
    /**
     * Draws left before alignment and recording stop; each draw decrements it, so with the default
     * of 1 one-shot alignment lasts a single draw.
     */
    private int _nextDrawAnchorCount = 1;	
    private boolean _drawContinuousAligned = false;		

    /**
     * Per-slot bounds written after each recorded draw, normalized so that left is not greater
     * than right and bottom is not greater than top even for negative sizes.
     */
    private int[]  _anchorLeftEdges = new int[MAX_ANCHORS];
    private int[]  _anchorRightEdges = new int[MAX_ANCHORS];
    private int[]  _anchorTopEdges = new int[MAX_ANCHORS];
    private int[]  _anchorBottomEdges = new int[MAX_ANCHORS];
		
    private int _currentTexCoordX;
    private int _currentTexCoordY;

    private float _currentTexBorderX;
    private float _currentTexBorderY;
	
    /**
     * Colour channels in 0..1; textured draws pass only _currentA to glColor4f, while the
     * no-colour fillRect uses all four.
     */
    private float _currentR;
    private float _currentG;
    private float _currentB;
    private float _currentA;
    private float _currentScaleX;
    private float _currentScaleY;
    private float _currentRotation;
    private int _currentPivotX;
    private int _currentPivotY;
	
    private boolean _useSourceAlpha = true;
	
    private Font _currentFont;
	
    private int _clipX;
    private int _clipY;
    private int _clipWidth;
    private int _clipHeight;
	
    /**
     * Scratch corners for fillRect, copied into vertexBuffer just before drawing.
     */
    private float[] _vertices = new float[12];

    /**
     * Corners are numbered 0=(x,y), 1=(x+w,y), 2=(x,y+h), 3=(x+w,y+h), so triangles 0-1-3 and
     * 0-3-2 run counter-clockwise with y pointing up, matching glFrontFace(GL_CCW).
     */
    private byte[] _indices = { 0, 1, 3, 0, 3, 2 };
    private float[] _texcoords = { 0, 0, 1, 0, 0, 1, 1, 1 };
    private float[] _tempTexcoordArray = new float[8];
    private float[] _tempVertexArray = new float[12];
	
    /**
     * Batch arrays start at one sprite's worth (12, 6, 8) and double together, so they always hold
     * the same number of sprites.
     */
    private float[] _batchVertices = null;
    private short[] _batchIndices = null;
    private float[] _batchTexCoords = null;		
    
    /**
     * Direct buffers handed to GL; endSpriteBatch re-creates them only when the arrays have
     * outgrown their capacity.
     */
    private FloatBuffer _batchVertexBuffer = null;
    private ShortBuffer _batchIndexBuffer = null;
    private FloatBuffer _batchTexCoordBuffer = null;		
    
    private int _spriteNum = 0;
    private int _batchTexture;
	
    /**
     * Shared by fillRect and the core drawImage; each draw rewrites it and draws before returning,
     * so its contents carry nothing from one draw to the next.
     */
    private FloatBuffer vertexBuffer;
    private ByteBuffer indexBuffer;
    private FloatBuffer texcoordBuffer;
	
    /**
     * The single-quad buffers are allocated once here and reused by every non-batched draw.
     */
    public GraphicsGL() {
        vertexBuffer = BufferUtils.newFloatBuffer(12);
        indexBuffer = BufferUtils.newByteBuffer(_indices.length);
            
        // The quad indices never change, so they are copied once; only vertex and texcoord
        // contents are rewritten per draw.
        BufferUtils.copy(_indices, 0, indexBuffer, _indices.length);
        indexBuffer.position(0);
		
        texcoordBuffer = BufferUtils.newFloatBuffer(_texcoords.length);
        BufferUtils.copy(_texcoords, texcoordBuffer, _texcoords.length, 0);
        texcoordBuffer.position(0);
    }

    /**
     * Replaces the GL scissor with the stored clip, and turns the scissor test off when the clip
     * covers the whole renderer area.
     */
    private void updateClip() {
        // glScissor measures y from the bottom, so the top-based clip is flipped: with _height
        // 480, clipY 100 and clipHeight 50 the scissor starts at 330.
        _gl.glScissor(_clipX, GLRenderer._height - _clipY - _clipHeight, _clipWidth, _clipHeight);
		
        if(_clipX <=0 && _clipY <= 0
            && _clipWidth >= GLRenderer._width && _clipHeight >= GLRenderer._height) {
            _gl.glDisable(GL10.GL_SCISSOR_TEST);
            return;
        }

        _gl.glEnable(GL10.GL_SCISSOR_TEST);
    }
	
    /**
     * startSpriteBatch must run first, since the batch arrays are null until then. The sprite is
     * stored in screen coordinates as given; rotation, scale, pivot and alignment are not applied.
     */
    public void addToSpriteBatch(int destX, int destY, int w, int h, float texX, float texY, 
        float texW, float texH) {
		
        // When the next sprite does not fit, all three arrays double while keeping their contents,
        // so capacity runs 1, 2, 4, 8 sprites and so on.
        if( ((_spriteNum +1) * 12) >  _batchVertices.length) {
			
            float [] vertexBackup = new float[_batchVertices.length];
			
            System.arraycopy(_batchVertices, 0, vertexBackup, 0, _batchVertices.length);
            _batchVertices = new float[_batchVertices.length * 2];
            System.arraycopy(vertexBackup, 0, _batchVertices, 0, vertexBackup.length);
			
            short [] indexBackup = new short[_batchIndices.length];
            System.arraycopy(_batchIndices, 0, indexBackup, 0, _batchIndices.length);
            _batchIndices = new short[_batchIndices.length * 2];
            System.arraycopy(indexBackup, 0, _batchIndices, 0, indexBackup.length);
			
            float [] texCoordsBackup = new float[_batchTexCoords.length];
            System.arraycopy(_batchTexCoords, 0, texCoordsBackup, 0, _batchTexCoords.length);
            _batchTexCoords = new float[_batchTexCoords.length * 2];	
            System.arraycopy(texCoordsBackup, 0, _batchTexCoords, 0, texCoordsBackup.length);			
        }
		
        // The corner order matches _indices: 0 at (destX,destY), 1 right of it, 2 above it, 3
        // diagonal.
        _batchVertices[_spriteNum*12+0] = destX;
        _batchVertices[_spriteNum*12+1] = destY;
        _batchVertices[_spriteNum*12+2] = (float)0;
        _batchVertices[_spriteNum*12+3] = destX + w;
        _batchVertices[_spriteNum*12+4] = destY;
        _batchVertices[_spriteNum*12+5] = (float)0;
        _batchVertices[_spriteNum*12+6] = destX;
        _batchVertices[_spriteNum*12+7] = destY + h;
        _batchVertices[_spriteNum*12+8] = (float)0;
        _batchVertices[_spriteNum*12+9] = destX + w;
        _batchVertices[_spriteNum*12+10] = destY + h;
        _batchVertices[_spriteNum*12+11] = (float)0;
		
        // Indices are read as unsigned shorts, so vertex numbers must stay within 0..65535, which
        // holds for up to 16384 sprites per batch. Each sprite uses 4 vertices, so sprite n's
        // corners start at 4n.
        _batchIndices[_spriteNum*6 +0] = (short) (_spriteNum*4+0);
        _batchIndices[_spriteNum*6 +1] = (short) (_spriteNum*4+1);
        _batchIndices[_spriteNum*6 +2] = (short) (_spriteNum*4+3);
        _batchIndices[_spriteNum*6 +3] = (short) (_spriteNum*4+0);
        _batchIndices[_spriteNum*6 +4] = (short) (_spriteNum*4+3);
        _batchIndices[_spriteNum*6 +5] = (short) (_spriteNum*4+2);
		
        // Corners at destY take texY+texH and corners at destY+h take texY, so the region is
        // mapped upside down relative to texture rows, as in the core drawImage.
        _batchTexCoords[_spriteNum*8 +0] = texX;
        _batchTexCoords[_spriteNum*8 +1] = texY + texH;
        _batchTexCoords[_spriteNum*8 +2] = texX + texW;
        _batchTexCoords[_spriteNum*8 +3] = texY + texH;
        _batchTexCoords[_spriteNum*8 +4] = texX;
        _batchTexCoords[_spriteNum*8 +5] = texY;
        _batchTexCoords[_spriteNum*8 +6] = texX + texW;
        _batchTexCoords[_spriteNum*8 +7] = texY;
		
        _spriteNum++;
    }
    /**
     * Replaces the current clip rather than intersecting with it, and applies it to GL at once.
     */
    public void clipRect(int x, int y, int width, int height) {
        _clipX = x;
        _clipY = y;
        _clipWidth = width;
        _clipHeight = height;
        updateClip();
    }
    public void drawChar(char character, int x, int y, int anchor) {
    }
    /**
     * Walks vertex_count equal steps of 2π/vertex_count around (x,y), joining each point to the
     * next with drawLine. With radius 10 and 4 steps around (0,0), the points are (10,0), (0,10),
     * (-10,0), (0,-10) and back to (10,0), each truncated to int.
     */
    public void drawCircle(float radius, int vertex_count, int x, int y) {
        float angle_multiplier = (float) (Math.PI * 2.0);
        angle_multiplier /= vertex_count;
		
        float angle = 0.0f;
		
        float lastx = x + (float) Math.cos(angle) * radius;
        float lasty = y + (float) Math.sin(angle) * radius;
		
        for(int i=0; i<vertex_count; i++)
        {
            angle += angle_multiplier;
			
            drawLine((int)lastx, (int)lasty, (int)(x + (float) Math.cos(angle) * radius), 
                (int)(y + (float) Math.sin(angle) * radius));
				
            lastx = x + (float) Math.cos(angle) * radius;
            lasty = y + (float) Math.sin(angle) * radius;
        }
    }
    /**
     * Both overloads draw at full alpha (255); the two-float one scales the texel region before
     * conversion.
     */
    public void drawImage(int rsrcId, int x, int y) {
        drawImage(rsrcId, x, y, 1.0f, 1.0f);
    }
    public void drawImage(int rsrcId, int x, int y, float scaleBy, float scaleY) {
        drawImage(rsrcId, x, y, scaleBy, scaleY, 255);
    }
	
    /**
     * Resource overload. The entry's texel region, converted to screen pixels and optionally
     * aspect-corrected, goes to the core drawImage with normalized texture coordinates.
     */
    public void drawImage(int rsrcId, int x, int y, float scaleX, float scaleY, int alpha) {
		
        try {
            byte [] mImageInfo = iWrapper.getImageInfo();	
            DC3DTexture[] mTextures = iWrapper.getImageTextures();	
		
            // Each table entry is 9 bytes: a texture index byte, then four shorts for region x, y,
            // width and height. Id 2 starts at byte 18, with x read at 19.
            rsrcId *= 9;
		
            int texID = (int)mImageInfo[rsrcId];
		
            // A texture id of 0 means there is no GL texture to bind, so the draw is skipped.
            if(mTextures[texID].getTextureId() == 0) {
                System.out.println("Empty resource " +  rsrcId/9 + "  " + texID);
                return;
            }
			
            float tx = (float) iWrapper.readShort(mImageInfo, rsrcId+1);
            float ty = (float) iWrapper.readShort(mImageInfo, rsrcId+3);
            float tw = (float) iWrapper.readShort(mImageInfo, rsrcId+5);
            float th = (float) iWrapper.readShort(mImageInfo, rsrcId+7);

            // Coordinates are normalized by the padded size rather than the image size, so padding
            // beyond the image is never sampled.
            float texWidth = (float) mTextures[texID].getPaddedWidth();
            float texHeight = (float) mTextures[texID].getPaddedHeight();
						
            // Flips y against 320 and subtracts the region height, so the given y names the top of
            // the image while adjustedY is its lower edge; y 0 with height 20 gives 300.
            int adjustedY = 320 - (int)y - (int)th;
            int w, h;
		
            // Unless aspect ratio is ignored, the width uses the height scale too, so both axes
            // stretch equally.
            if(_ignoreAspectRatio) {
                w = GLRenderer.scaleToCurrentWidth((int)(tw * scaleX));
            }
            else {
                w = GLRenderer.scaleToCurrentHeight((int)(tw * scaleX));
            }
		
            h = GLRenderer.scaleToCurrentHeight((int)(th * scaleY));
			
            // sy carries the x position and sx the y position into the core call below.
            int sy = GLRenderer.scaleToCurrentX(x);
            int sx = GLRenderer.scaleToCurrentY(adjustedY);
						
            // For example, with a 100-texel-wide region, if scaleToCurrentWidth gave 200 and
            // scaleToCurrentHeight gave 150, w is 150 and sy moves right by 100 - 75 = 25.
            if(!_ignoreAspectRatio) {
                // Centre the aspect-correct width inside the stretched width
                int wInc = (int)(tw * scaleX);
                float sx2 = (GLRenderer.scaleToCurrentWidth(wInc)/2.0f);
                sy = (int)(sy + sx2 - w/2.0f);
            }
				
            // Texel region divided by padded size gives normalized coordinates: a 32-texel region
            // in a 64-texel texture yields 0.5. The alpha (0..255) scales the global alpha for
            // this draw only: 128 with global 1.0 draws at about 0.5.
            float globalAlpha = _currentA;
            _currentA = globalAlpha * alpha / 255.0f;
            drawImage(mTextures[texID].getTextureId(), 
                sy, sx, w, h,
                tx/texWidth, ty/texHeight, tw/texWidth, th/texHeight);
            _currentA = globalAlpha;
			
        } catch(Exception e) {
        }
    }
	
    public void drawImage(int rsrcId, int x, int y, int alpha) {
        drawImage(rsrcId, x, y, 1.0f, 1.0f, alpha);
    }
	
    /**
     * Passes rsrcId straight to glBindTexture as a GL texture name, with no table lookup, and uses
     * the whole texture.
     */
    public void drawImage(int rsrcId, int x, int y, int width, int height) {
        drawImage(rsrcId, x, y, width, height, 0.0f, 0.0f, 1.0f, 1.0f);
    }
	
    /**
     * Core textured draw, in screen pixels with y up. It applies any pending alignment, draws one
     * quad about the pivot, then records its bounds into the active anchor slot and updates the
     * alignment state for the next draw.
     */
    public void drawImage(int textureId, int destX, int destY, int width, int height,
        float texX, float texY, float texW, float texH)
    {
        // The first draw of a continuous run has no previous draw yet, so it is placed exactly as
        // given.
        if(_drawContinuousAligned && (_nextDrawAnchorIndex == -1)) {
        }
        else {
            // Centre flags move the position so that the quad's centre lands on the anchor's
            // centre; width 40 with centre 100 gives destX 80.
            if((_nextDrawAlignment & ALIGN_CENTRE_X_TO_CENTRE) == ALIGN_CENTRE_X_TO_CENTRE) {
                destX = _nextDrawCentreX - (width >> 1);
            }
            if((_nextDrawAlignment & ALIGN_CENTRE_Y_TO_CENTRE) == ALIGN_CENTRE_Y_TO_CENTRE) {
                destY = _nextDrawCentreY - (height >> 1);
            }		
            // Each pair is either/or. The opposite-edge flag stretches the size so the quad ends
            // on the anchor edge, while the same-edge flag moves the position, so with left edge
            // 50 and destX 10, RIGHT_TO_PREV_LEFT gives width 40.
            if((_nextDrawAlignment & ALIGN_RIGHT_TO_PREV_LEFT_EDGE) == ALIGN_RIGHT_TO_PREV_LEFT_EDGE) {
                width = _nextDrawLeftEdge - destX;
            }
            else if((_nextDrawAlignment & ALIGN_LEFT_TO_PREV_LEFT_EDGE) == ALIGN_LEFT_TO_PREV_LEFT_EDGE) {
                destX = _nextDrawLeftEdge;
            }
            if((_nextDrawAlignment & ALIGN_LEFT_TO_PREV_RIGHT_EDGE) == ALIGN_LEFT_TO_PREV_RIGHT_EDGE) {
                destX = _nextDrawRightEdge;
            }
            else if((_nextDrawAlignment & ALIGN_RIGHT_TO_PREV_RIGHT_EDGE) == ALIGN_RIGHT_TO_PREV_RIGHT_EDGE) {
                width = _nextDrawRightEdge - destX;
            }
				
            if((_nextDrawAlignment & ALIGN_BOTTOM_TO_PREV_TOP_EDGE) == ALIGN_BOTTOM_TO_PREV_TOP_EDGE) {
                height = _nextDrawTopEdge - destY;
            }
            else if((_nextDrawAlignment & ALIGN_TOP_TO_PREV_TOP_EDGE) == ALIGN_TOP_TO_PREV_TOP_EDGE) {
                destY = _nextDrawTopEdge;
            }
            // The quad's top is placed on the anchor's bottom edge; with a negative height destY
            // itself is the top, otherwise the quad is moved down by its height.
            if((_nextDrawAlignment & ALIGN_TOP_TO_PREV_BOTTOM_EDGE) == ALIGN_TOP_TO_PREV_BOTTOM_EDGE) {
                if(height < 0) {
                    destY = _nextDrawBottomEdge;
                }
                else {
                    destY = _nextDrawBottomEdge - height;
                }
            }
            else if((_nextDrawAlignment & ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE) == ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE) {
                height = _nextDrawBottomEdge - destY;
            }
				
        }
		
        // Unbinding buffer objects makes GL read the pointer arguments below as client memory
        // rather than as offsets into a bound buffer.
        _gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        _gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		
        // Same upside-down mapping as addToSpriteBatch: the corners at destY sample texY+texH.
        _tempTexcoordArray[0] = (float)texX;
        _tempTexcoordArray[1] = (float)texY+texH;
        _tempTexcoordArray[2] = (float)texX+texW;
        _tempTexcoordArray[3] = (float)texY+texH;
        _tempTexcoordArray[4] = (float)texX;
        _tempTexcoordArray[5] = (float)texY;
        _tempTexcoordArray[6] = (float)texX+texW;
        _tempTexcoordArray[7] = (float)texY;
	
        BufferUtils.copy(_tempTexcoordArray, texcoordBuffer, _tempTexcoordArray.length, 0);
        texcoordBuffer.position(0);
	
        // The modelview starts from identity each call, so transforms from earlier draws do not
        // accumulate.
        _gl.glMatrixMode(GL10.GL_MODELVIEW);
        _gl.glLoadIdentity();
			
        _gl.glDisable(GL10.GL_DEPTH_TEST);
        _gl.glEnable(GL10.GL_TEXTURE_2D);
        _gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			
        if(_gl.glGetError() != GL11.GL_NO_ERROR) {
            System.out.println(_gl.glGetError());
        }

        _gl.glEnable(GL10.GL_BLEND);
			
        // Straight alpha by default; with source alpha off the colour is added unweighted, which
        // suits premultiplied textures.
        if(_useSourceAlpha) {
            _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else {
            _gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
			
        _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        _gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
        _gl.glFrontFace(GL11.GL_CCW);
			
        _gl.glPushMatrix();

        // The pivot is converted with the GLRenderer scale functions and flipped against
        // GLRenderer._height, so it is given with y measured from the top. destX - cx reduces to
        // sx, so these translations move the pivot to the origin and back.
        int sx = GLRenderer.scaleToCurrentWidth(_currentPivotX);
        int sy = GLRenderer.scaleToCurrentHeight(_currentPivotY);
        sy = GLRenderer._height - sy;
			
        int cx = destX - sx;
        int cy = destY - sy;
						
        _gl.glTranslatef((float)destX - (float)cx, (float)destY - (float)cy, 0.0f);
				
        // _currentRotation is in whole turns, negated: 0.25 rotates by -90 degrees about z. Values
        // below 0.001 in magnitude skip the call.
        if(Math.abs(_currentRotation) >= 0.001f) {
            _gl.glRotatef(-_currentRotation * 360.0f, 0.0f, 0.0f, 1.0f);
        }
				
        // Scale is applied about the pivot after rotation and affects only this quad, since the
        // matrix is popped afterwards.
        _gl.glScalef(_currentScaleX, _currentScaleY, 1.0f);
				
        _gl.glTranslatef(-((float)destX - (float)cx), -((float)destY - (float)cy), 0.0f);

        _tempVertexArray[0] = (float)destX;
        _tempVertexArray[1] = (float)destY;
        _tempVertexArray[2] = (float)0;
        _tempVertexArray[3] = (float)destX + (float)width;
        _tempVertexArray[4] = (float)destY;
        _tempVertexArray[5] = (float)0;
        _tempVertexArray[6] = (float)destX;
        _tempVertexArray[7] = (float)destY + (float)height;
        _tempVertexArray[8] = (float)0;
        _tempVertexArray[9] = (float)destX + (float)width;
        _tempVertexArray[10] = (float)destY + (float)height;
        _tempVertexArray[11] = (float)0;
			
        BufferUtils.copy(_tempVertexArray, vertexBuffer, _tempVertexArray.length, 0);
        vertexBuffer.position(0);
				
        _gl.glFrontFace(GL11.GL_CCW);
				
        _gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        _gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
			
        _gl.glColor4f(1.0f, 1.0f, 1.0f, _currentA);
				
        _gl.glDrawElements(GL11.GL_TRIANGLES, _indices.length, GL11.GL_UNSIGNED_BYTE, indexBuffer);
		
        if(_gl.glGetError() != GL11.GL_NO_ERROR) {
            System.out.println(_gl.glGetError());
        }
				
        _gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        _gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        _gl.glPopMatrix();
        _gl.glDisable(GL10.GL_TEXTURE_2D);
        _gl.glDisable(GL10.GL_BLEND);
		
        // In continuous mode every draw records into slot 0, and its edges are then copied into
        // the targets for the next draw.
        if(_drawContinuousAligned) {
            _nextDrawAnchorIndex = 0;
        }
		
        // Stored edges are normalized: width -20 at destX 50 records left 30 and right 50.
        if(_nextDrawAnchorIndex >= 0 && _nextDrawAnchorIndex < MAX_ANCHORS) {
            _anchorLeftEdges[_nextDrawAnchorIndex] = (width >= 0 ? destX : destX + width);
            _anchorRightEdges[_nextDrawAnchorIndex] = (width < 0 ? destX : destX + width);
            _anchorBottomEdges[_nextDrawAnchorIndex] = (height < 0 ? destY + height : destY);
            _anchorTopEdges[_nextDrawAnchorIndex] = (height >= 0 ? destY + height : destY);
        }

        // With a count of 3 from setNextDrawsAsAnchor, three draws each overwrite the same slot,
        // so it ends up holding the last of them.
        _nextDrawAnchorCount--;
			
        if(_nextDrawAnchorCount <= 0 && !_drawContinuousAligned) {
            _nextDrawAnchorIndex = -1;
            _nextDrawAlignment = 0;
        }

        // Only edges are refreshed here, so centre flags in a continuous run keep the centre last
        // set by setDrawAlignedToAnchor.
        if(_drawContinuousAligned) {
            _nextDrawLeftEdge = _anchorLeftEdges[_nextDrawAnchorIndex];
            _nextDrawRightEdge = _anchorRightEdges[_nextDrawAnchorIndex];
            _nextDrawBottomEdge = _anchorBottomEdges[_nextDrawAnchorIndex];
            _nextDrawTopEdge = _anchorTopEdges[_nextDrawAnchorIndex];
        }
    }
	
    /**
     * Draws the whole texture at its own width and height, moving the point by the anchor bits;
     * RIGHT wins over HCENTER and BOTTOM over VCENTER.
     */
    public void drawImage(DC3DTexture texture, int x, int y, int anchor) {
        int tx = (int)texture.getWidth();
        int ty = (int)texture.getHeight();

        int dx = x;
        int dy = y;
		
        // Width 64 at x 100 gives 36 for RIGHT and 68 for HCENTER.
        if ((anchor & RIGHT) != 0) {
            dx = (int) (x - texture.getWidth());
        } else if ((anchor & HCENTER) != 0) {
            dx = (int) (x - texture.getWidth() / 2.0f);
        }

        if ((anchor & BOTTOM) != 0) {
            dy = (int) (y - texture.getHeight());
        } else if ((anchor & VCENTER) != 0) {
            dy = (int) (y - texture.getHeight() / 2.0f);
        } 
						
        drawImage((int) texture.getTextureId(), dx, dy, (int)tx, (int)ty);
    }
    public void drawLine(int x1, int y1, int x2, int y2) {
    }
    public void drawRect(int x, int y, int width, int height) {
    }
    public void drawString(String string, int x, int y, int anchor) {
    }
    /**
     * Ends a continuous run and clears the pending alignment; the anchor slots keep their values.
     */
    public void endDrawAligned() {
        _drawContinuousAligned = false;
        _nextDrawAlignment = 0;
        _nextDrawAnchorIndex = -1;
    }
	
    /**
     * Uploads only the sprites added since startSpriteBatch and draws them in one glDrawElements
     * call with the batch texture, identity modelview and the current alpha. With no sprites the
     * index count is 0 and nothing is drawn.
     */
    public void endSpriteBatch() {
        // The arrays may have doubled since the buffers were made, so the buffers are grown to
        // match before copying.
        if(_batchVertices.length > _batchVertexBuffer.capacity()) {
            _batchVertexBuffer = BufferUtils.newFloatBuffer(_batchVertices.length);
        }
        if(_batchIndices.length > _batchIndexBuffer.capacity()) {
            _batchIndexBuffer = BufferUtils.newShortBuffer(_batchIndices.length);
        }
		
        if(_batchTexCoords.length > _batchTexCoordBuffer.capacity()) {
            _batchTexCoordBuffer = BufferUtils.newFloatBuffer(_batchTexCoords.length);
        }
			
        BufferUtils.copy(_batchVertices, _batchVertexBuffer, _spriteNum*12, 0);
            _batchVertexBuffer.position(0);
				
        BufferUtils.copy(_batchIndices, 0, _batchIndexBuffer, _spriteNum*6);
            _batchIndexBuffer.position(0);
	
        BufferUtils.copy(_batchTexCoords, _batchTexCoordBuffer, _spriteNum*8, 0);
            _batchTexCoordBuffer.position(0);
			
        _gl.glMatrixMode(GL10.GL_MODELVIEW);
        _gl.glLoadIdentity();
			
        _gl.glDisable(GL10.GL_DEPTH_TEST);
        _gl.glEnable(GL10.GL_TEXTURE_2D);
        _gl.glBindTexture(GL10.GL_TEXTURE_2D, _batchTexture);
			
        _gl.glEnable(GL10.GL_BLEND);
			
        if(_useSourceAlpha) {
            _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        else {
            _gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
			
        _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        _gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
        _gl.glFrontFace(GL11.GL_CCW);
        _gl.glPushMatrix();
			
        _gl.glFrontFace(GL11.GL_CCW);
				
        _gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _batchVertexBuffer);
        _gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _batchTexCoordBuffer);
			
        _gl.glColor4f(1.0f, 1.0f, 1.0f, _currentA);

        // Six unsigned-short indices per sprite, matching the indices written by addToSpriteBatch.
        _gl.glDrawElements(GL11.GL_TRIANGLES, _spriteNum*6, GL11.GL_UNSIGNED_SHORT, _batchIndexBuffer);
				
        _gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        _gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        _gl.glPopMatrix();
        _gl.glDisable(GL10.GL_TEXTURE_2D);
        _gl.glDisable(GL10.GL_BLEND);
			
        // Resetting the count lets the next batch reuse the grown arrays and buffers.
        _spriteNum = 0;
    }
    public void fillRect(int x, int y, int width, int height) {
        fillRect(x, y, width, height, _currentR, _currentG, _currentB, _currentA);
    }
    /**
     * Untextured fill in screen pixels. Only the four opposite-edge alignment flags apply; centre
     * and same-edge flags, pivot, rotation and scale are ignored.
     */
    public void fillRect(int x, int y, int width, int height, float r, 
        float g, float b, float a) {
		
        // For example, with a left edge of 80 and x 30, the width becomes 50 so the rectangle ends
        // on the anchor.
        if((_nextDrawAlignment & ALIGN_RIGHT_TO_PREV_LEFT_EDGE) == ALIGN_RIGHT_TO_PREV_LEFT_EDGE) {
            width = _nextDrawLeftEdge - x;
        }
        if((_nextDrawAlignment & ALIGN_LEFT_TO_PREV_RIGHT_EDGE) == ALIGN_LEFT_TO_PREV_RIGHT_EDGE) {
            x = _nextDrawRightEdge;
        }
        if((_nextDrawAlignment & ALIGN_BOTTOM_TO_PREV_TOP_EDGE) == ALIGN_BOTTOM_TO_PREV_TOP_EDGE) {
            height = _nextDrawTopEdge - y;
        }
        if((_nextDrawAlignment & ALIGN_TOP_TO_PREV_BOTTOM_EDGE) == ALIGN_TOP_TO_PREV_BOTTOM_EDGE) {
            if(height < 0) {
                y = _nextDrawBottomEdge;
            }
            else {
                y = _nextDrawBottomEdge - height;
            }
        }
	
        float left = (float) x;
        float top = (float) y;
        float right = (float) x + (float) width;
        float bottom = (float) y + (float) height;
			
        _vertices[0] = left;
        _vertices[1] = top;
        _vertices[2] = (float)0;
        _vertices[3] = right;
        _vertices[4] = top;
        _vertices[5] = (float)0;
        _vertices[6] = left;
        _vertices[7] = bottom;
        _vertices[8] = (float)0;
        _vertices[9] = right;
        _vertices[10] = bottom;
        _vertices[11] = (float)0;		

        BufferUtils.copy(_vertices, vertexBuffer, _vertices.length, 0);
            vertexBuffer.position(0);
				
        _gl.glEnable(GL10.GL_BLEND);
			
        if(_useSourceAlpha) 
            _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        else 
            _gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
        float alpha;
			
        // The given alpha is scaled by the global alpha: a 0.8 with global 0.5 draws at 0.4.
        alpha = a * _currentA;
        _gl.glColor4f(r, g, b, alpha);
			
        _gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        _gl.glFrontFace(GL11.GL_CCW);
				
        _gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        _gl.glDrawElements(GL11.GL_TRIANGLES, _indices.length, GL11.GL_UNSIGNED_BYTE, indexBuffer);
		
        _gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        _gl.glDisable(GL10.GL_BLEND);
			
        // Records bounds into the slot the same normalized way as drawImage.
        if(_nextDrawAnchorIndex >= 0 && _nextDrawAnchorIndex < MAX_ANCHORS) {
            _anchorLeftEdges[_nextDrawAnchorIndex] = (width >= 0 ? x : x + width);
            _anchorRightEdges[_nextDrawAnchorIndex] = (width < 0 ? x : x + width);
            _anchorBottomEdges[_nextDrawAnchorIndex] = (height < 0 ? y + height : y);
            _anchorTopEdges[_nextDrawAnchorIndex] = (height >= 0 ? y + height : y);
        }
		
        // Unlike drawImage, this clears the alignment when the count runs out even during a
        // continuous run, though _drawContinuousAligned stays set.
        _nextDrawAnchorCount--;
        if(_nextDrawAnchorCount <= 0) {
            _nextDrawAnchorIndex = -1;
            _nextDrawAlignment = 0;
        }

    }
	
    /**
     * Unpacks 0xAARRGGBB, with the top byte as alpha.
     */
    public void fillRect(int x, int y, int width, int height, int argbcolor) {
        // Channels are scaled by 1/256, so 255 gives 0.99609375 rather than 1.0.
        float r = (float)((argbcolor >>> 16) & 0xFF) * 0.00390625f;  
        float g = (float)((argbcolor >>> 8) & 0xFF) * 0.00390625f;         
        float b = (float)((argbcolor) & 0xFF) * 0.00390625f;    
        float a = (float)((argbcolor >>> 24) & 0xFF) * 0.00390625f;         
		
        fillRect(x, y, width, height, r, g, b, a);
    }
    public float getAlpha() {
        return _currentA;
    }
    public int getClipHeight() {
        return _clipHeight;
    }
    public int getClipWidth() {
        return _clipWidth;
    }
    public int getClipX() {
        return _clipX;
    }
    public int getClipY() {
        return _clipY;
    }
    /**
     * Packed as setColor(int) reads it, red at bits 16-23, with alpha in the top byte; 1.0 gives
     * 255.
     */
    public int getColor() {
        // Scaling by 256 and clamping to 255 lets both 1.0 and 255/256 come back as 255.
        int r = Math.min(255, (int) (this._currentR * 256));
        int g = Math.min(255, (int) (this._currentG * 256));
        int b = Math.min(255, (int) (this._currentB * 256));
        int a = Math.min(255, (int) (this._currentA * 256));
		
        // Shifts bind looser than +, so this is ((a<<8)+r)<<8 etc., giving a<<24 | r<<16 | g<<8 |
        // b for channels in 0..255.
        return (((a << 8) + r << 8) + g << 8) + b;		 
    }
    public GL10 getGL() {
        return _gl;
    }	
    public int getPivotX() {
        return _currentPivotX;
    }
    public int getPivotY() {
        return _currentPivotY;
    }
    public float getRotation() {
        return _currentRotation;
    }
    public float getScaleX() {
        return _currentScaleX;
    }
    public float getScaleY() {
        return _currentScaleY;
    }
	
    /**
     * Must run before any draw, since it sets the GL context. It resets scale, alpha and clip
     * values, but rotation, pivot, colour, alignment, anchors and batch state keep theirs.
     */
    public void reset(GL11 gl) {
        this._gl = gl;
        _currentScaleX = 1.0f;
        _currentScaleY = 1.0f;
        _currentA = 1.0f;
        _currentTexBorderX = 0.0f;
        _currentTexBorderY = 0.0f;
        _clipX = 0;
        _clipY = 0;
        // The clip is only recorded here; the GL scissor changes on the next setClip or clipRect.
        _clipWidth = 320;
        _clipHeight = 480;
        vertexBuffer.position(0);
        indexBuffer.position(0);
        texcoordBuffer.position(0);			
    }
	
    /**
     * Global alpha, multiplied into every textured and filled draw.
     */
    public void setAlpha(float alpha) {
        _currentA = alpha;
    }
    /**
     * Same as clipRect: it replaces the clip and updates GL at once.
     */
    public void setClip(int x, int y, int width, int height) {
        _clipX = x;
        _clipY = y;
        _clipWidth = width;
        _clipHeight = height;
        updateClip();
    }
    /**
     * Reads only the low 24 bits as 0xRRGGBB and sets alpha to 1.0 whatever the top byte holds.
     */
    public void setColor(int color) {
        this._currentR = (float)((color >> 16) & 0xFF) * 0.00390625f;
        this._currentG = (float)((color >> 8) & 0xFF) * 0.00390625f;
        this._currentB = (float)((color) & 0xFF) * 0.00390625f;
        this._currentA = 1.0f;
    }
    public void setColor(int r, int g, int b) {
        setColor(r,g,b,255);
    }	
    public void setColor(int red, int green, int blue, int alpha) {
        // Channels are 0..255, as in setColor(int); 255 gives 1.0.
        this._currentR = red / 255.0f;
        this._currentG = green / 255.0f;
        this._currentB = blue / 255.0f;
        this._currentA = alpha / 255.0f;
    }
    /**
     * Sets alignment for the coming draws, counted by _nextDrawAnchorCount, against the bounds
     * stored in slot anchorIndex. The index is not range-checked here, so one outside 0..7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setDrawAlignedToAnchor(int anchorIndex, int alignmentFlags) {

        // Flags are added rather than ORed, so a flag passed twice before the alignment clears
        // carries into another bit: 1 + 1 gives 2, which is ALIGN_RIGHT_TO_PREV_LEFT_EDGE.
        _nextDrawAlignment += alignmentFlags;

        // Only the edges the given flags need are copied; the others keep earlier values.
        if((alignmentFlags & ALIGN_RIGHT_TO_PREV_LEFT_EDGE) == ALIGN_RIGHT_TO_PREV_LEFT_EDGE
            || (alignmentFlags & ALIGN_LEFT_TO_PREV_LEFT_EDGE) == ALIGN_LEFT_TO_PREV_LEFT_EDGE) {
            _nextDrawLeftEdge = _anchorLeftEdges[anchorIndex];
        }
        if((alignmentFlags & ALIGN_LEFT_TO_PREV_RIGHT_EDGE) == ALIGN_LEFT_TO_PREV_RIGHT_EDGE
            || (alignmentFlags & ALIGN_RIGHT_TO_PREV_RIGHT_EDGE) == ALIGN_RIGHT_TO_PREV_RIGHT_EDGE) {
            _nextDrawRightEdge = _anchorRightEdges[anchorIndex];
        }
        if((alignmentFlags & ALIGN_BOTTOM_TO_PREV_TOP_EDGE) == ALIGN_BOTTOM_TO_PREV_TOP_EDGE
            || (alignmentFlags & ALIGN_TOP_TO_PREV_TOP_EDGE) == ALIGN_TOP_TO_PREV_TOP_EDGE) {
            _nextDrawTopEdge = _anchorTopEdges[anchorIndex];
        }
        if((alignmentFlags & ALIGN_TOP_TO_PREV_BOTTOM_EDGE) == ALIGN_TOP_TO_PREV_BOTTOM_EDGE
            || (alignmentFlags & ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE) == ALIGN_BOTTOM_TO_PREV_BOTTOM_EDGE) {
            _nextDrawBottomEdge = _anchorBottomEdges[anchorIndex];
        }
        // With left 20 and right 61 the centre is 20 + (41 >> 1) = 40.
        if((alignmentFlags & ALIGN_CENTRE_X_TO_CENTRE) == ALIGN_CENTRE_X_TO_CENTRE) {	
            // Work out the centre of the anchored region
            _nextDrawCentreX = _anchorLeftEdges[anchorIndex] + ((_anchorRightEdges[anchorIndex] - _anchorLeftEdges[anchorIndex]) >> 1);
        }

        // Top is the larger y here, so the difference is negative and the arithmetic shift rounds
        // down: top 100, bottom 49 gives 100 + (-51 >> 1) = 74.
        if((alignmentFlags & ALIGN_CENTRE_Y_TO_CENTRE) == ALIGN_CENTRE_Y_TO_CENTRE) {
            // Work out the centre of the anchored region
            _nextDrawCentreY = _anchorTopEdges[anchorIndex] + ((_anchorBottomEdges[anchorIndex] - _anchorTopEdges[anchorIndex]) >> 1);
        }
    }
	
    public void setFont(Font font) {
        this._currentFont = font;
    }
    public void setIgnoreAspectRatio(boolean value) {
        this._ignoreAspectRatio = value;
    }
    /**
     * Records the next single draw's bounds into slot anchorId.
     */
    public void setNextDrawAsAnchor(int anchorId) {
        _nextDrawAnchorIndex = anchorId;
        _nextDrawAnchorCount = 1;
    }
    /**
     * The next numDrawCommands draws all record into the same slot and keep any pending alignment
     * until the count runs out.
     */
    public void setNextDrawsAsAnchor(int anchorId, int numDrawCommands) {
        _nextDrawAnchorIndex = anchorId;
        _nextDrawAnchorCount = numDrawCommands;
    }
    /**
     * Pivot in unscaled units with y from the top; only the core drawImage uses it.
     */
    public void setPivotPoint(int x, int y) {
        _currentPivotX = x;
        _currentPivotY = y;
    }
    /**
     * In turns: 0.5 rotates by -180 degrees about the pivot.
     */
    public void setRotation(float rotateBy) {
        this._currentRotation = rotateBy;
    }
    /**
     * Applied about the pivot by the core drawImage only; fillRect and sprite batches ignore it.
     */
    public void setScale(float scaleBy, float scaleY) {
        _currentScaleX = scaleBy;
        _currentScaleY = scaleY;
    }
    public void setTextureBorder(float xTexelBorder, float yTexelBorder) {
        _currentTexBorderX = xTexelBorder;
        _currentTexBorderY = yTexelBorder;
    }	
    /**
     * Chooses between the two blend modes used by drawImage, fillRect and endSpriteBatch.
     */
    public void setUseSourceAlpha(boolean value) {
        this._useSourceAlpha = value;
    }
    /**
     * Every following draw aligns to the one before it, until endDrawAligned. The first one is
     * placed freely because the anchor index starts at -1.
     */
    public void startDrawAligned(int alignmentFlags) {
        _drawContinuousAligned = true;
        _nextDrawAlignment = alignmentFlags;
        _nextDrawAnchorIndex = -1;
    }
	
    /**
     * Allocates the batch arrays and buffers on first use only, so they keep any growth from
     * earlier batches.
     */
    public void startSpriteBatch(int texId) {
        if(_batchVertices == null) {
            _batchVertices = new float[12];
        }

        if(_batchIndices == null) {
            _batchIndices = new short[6];
        }
		
        if(_batchTexCoords == null) {
            _batchTexCoords = new float[8];
        }
		
        if(_batchVertexBuffer == null) {
            _batchVertexBuffer = BufferUtils.newFloatBuffer(_batchVertices.length);
        }
		
        if(_batchIndexBuffer == null) {
            _batchIndexBuffer = BufferUtils.newShortBuffer(_batchIndices.length);
        }
		
        if(_batchTexCoordBuffer == null) {
            _batchTexCoordBuffer = BufferUtils.newFloatBuffer(_batchTexCoords.length);
        }
        // Every sprite in the batch is drawn with this one texture.
        _batchTexture = texId;
        _spriteNum = 0;
    }
}
