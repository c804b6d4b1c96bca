/*
 * Creates GL textures from an Android resource id or from an asset file, and records the texture
 * name, the image size, the power-of-two padded size and a sub-rectangle offset. The constructors
 * decode the source and load through GLRenderer.queueAction, then register the object with
 * GLRenderer. onReload decodes the same source again, uploads directly with the GL handed in, and
 * copies the new name to the observers. The set methods describe an existing texture region
 * without loading anything.
 */
package com.talriro.minigolfcommon.engine3D;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talriro.minigolfcommon.game.DChocMIDlet;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.RendererResource;
import com.talriro.minigolfcommon.game.Toolkit;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.BufferUtils;

public class DC3DTexture implements RendererResource {
	
	/**
	 * Image size in pixels after a load, or any values given to set. DC3DSceneNode.addToBuffers
	 * uses these values with _PosX and _PosY to map texture coordinates.
	 */
	private float _Width;
	private float _Height;
	private float _PosX;
	private float _PosY;
	/**
	 * Size of the GL texture itself: a power of two for bitmaps, or the raw dimensions for 565
	 * data.
	 */
	private int _paddedWidth;
	private int _paddedHeight;
	/**
	 * Stays -1 until a load or a call to set.
	 */
	private int _TextureId = -1;

    /**
     * Source used by onReload: the filename is checked first, then _resourceID. With neither,
     * onReload does nothing.
     */
    private String _filename;
    private int _resourceID = -1;
    
    public static final int RT_TEX = 0;
    public static final int RT_IMG = 1;
    public static final int RT_FILE = 2;
    
    /**
     * Read by DC3DSceneNode.flushBuffer, which resets the texture matrix when this is true.
     */
    public static final boolean USE_GL13_FEATURES = true;
    
    /**
     * Textures whose texture name is overwritten with this one's after each onReload.
     */
    private ArrayList<DC3DTexture> _observers = new ArrayList<DC3DTexture>();

    /**
     * Loads nothing and registers nothing; it is filled in through set.
     */
    public DC3DTexture() {
    }

    public DC3DTexture( int resource ) {
    	byte[] resBytes = Toolkit.getResourceBytes(resource);
    	Bitmap img = BitmapFactory.decodeByteArray( resBytes, 0, resBytes.length, DChocMIDlet.GetBmpFactoryOptions() );

        loadTexture(img);
        
        this._resourceID = resource;
        this._filename = null;
        
        img.recycle();
        
        GLRenderer.registerResource(this);
    }

    /**
     * Picks the decoder by file ending: "png" is decoded as a bitmap, and "mp3" is read as raw
     * 2-byte pixels after an 8-byte width/height header. Any other ending only closes the stream
     * and loads nothing, but the texture is still registered.
     */
    public DC3DTexture( String filename ) {
    	
    	Bitmap img = null;
    	InputStream is = null;
    	try {
			is = Toolkit.GetCurrentActivity().getResources().getAssets().open(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	if(filename.endsWith("png")) {
	    	img =  BitmapFactory.decodeStream(is, null, DChocMIDlet.GetBmpFactoryOptions());
	    	
	    	try {
				is.close();
			} catch (IOException e) {}
	    	
	    	loadTexture(img);
	    	
	    	img.recycle();
	    	
    	} else if(filename.endsWith("mp3")) {
    		byte []img565 = null;
    		byte[] bWidth = new byte[4];
    		byte[] bHeight = new byte[4];
			try {
				is.read(bWidth);
				is.read(bHeight);
	    		int textureWidth = byteArrayToInt(bWidth);
	    		int textureHeight = byteArrayToInt(bHeight);
	    		// Layout is the pixel bytes followed by the width and height. For 64x32 the array
	    		// has 4104 bytes, with the width at 4096..4099 and the height at 4100..4103;
	    		// loadTexture565 reads them back from the end.
	    		img565 = new byte[ (textureWidth*textureHeight*2 + 8) ];
	    		// put width and height in prepared buffer 
	    		for(int i=0;i<4;i++) {
	    			img565[textureWidth*textureHeight*2 + i] = bWidth[i];
	    			img565[textureWidth*textureHeight*2 + i + 4] = bHeight[i];
	    		}
	    		is.read(img565,0,textureWidth*textureHeight*2);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				is.close();
			} catch (IOException e) {}
			
			loadTexture565(img565);
    	} else if(is != null) {
    		try {
				is.close();
			} catch (IOException e) {}
    	}
    	
    	this._filename = filename;
    	this._resourceID = -1;
    	
    	GLRenderer.registerResource(this);
    }

    private void loadTexture( Bitmap img ) {
    	loadTexture( img , null );
    }
    
    /**
     * With a null gl the upload is queued on GLRenderer; otherwise it runs at once on the given
     * context.
     */
    private void loadTexture( Bitmap img , GL10 gl) {
    	int textureName = -1;
    	// A value n is a power of two when ((n-1)^n)+1 equals 2n. For 8: (7^8)+1 = 16 = 2*8, so
    	// true. For 6: (5^6)+1 = 4, not 12, so false.
    	boolean isPowerOfTwo = (img.getWidth() * 2) == ((img.getWidth()-1) ^ img.getWidth())+1 && (img.getHeight() * 2) == ((img.getHeight()-1) ^ img.getHeight()) + 1 ? true : false;
    	
    	if(isPowerOfTwo) {
    		if(gl==null)
    			textureName = GLRenderer.queueAction(GLRenderer.Action.LOAD_TEXTURE, img);
    		else
    			textureName = GLRenderer.loadTexture( gl,img );
    		
    		_paddedWidth = img.getWidth();
    		_paddedHeight = img.getHeight();
    	}else {
    		// Desired texture size must be power of two, so we find closest one
    		int paddedSize = (int) Math.pow(2, Math.ceil(Math.log(Math.max(img.getWidth(), img.getHeight())) / Math.log(2)));
    		Bitmap paddedImg = Bitmap.createBitmap(paddedSize, paddedSize, Bitmap.Config.ARGB_8888);
    		int[] pixels = new int[ img.getWidth() * img.getHeight() ];
    		img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    		// The source pixels land in the top-left corner of the padded bitmap.
    		paddedImg.setPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    		
    		if(gl==null)
    			textureName = GLRenderer.queueAction(GLRenderer.Action.LOAD_TEXTURE, paddedImg);
    		else
    			textureName = GLRenderer.loadTexture( gl,paddedImg );
    		
    		_paddedWidth = paddedSize;
    		_paddedHeight = paddedSize;
    		
    		_Width = img.getWidth();
            _Height = img.getHeight();
    		
    		paddedImg.recycle();
    	}
    	
    	// _Width and _Height keep the unpadded image size in both branches.
    	_Width = img.getWidth();
        _Height = img.getHeight();
        
        _TextureId = textureName;
    }
    
    private void loadTexture565( byte[] img ) {
    	loadTexture565(img , null);
    }
    
    /**
     * Reads the dimensions from the last 8 bytes and does no padding, so the padded size equals
     * the real size.
     */
    private void loadTexture565( byte[] img , GL10 gl ) {
    	int textureWidth = byteArrayToInt(img, img.length - 8);
    	int textureHeight = byteArrayToInt(img, img.length - 4);
    	
    	int textureName = -1;
    	
    	if(gl==null)
    		textureName = GLRenderer.queueAction(GLRenderer.Action.LOAD_TEXTURE_565,img);
    	else
    		textureName = GLRenderer.loadTexture565( gl,img );
    	
    	_paddedWidth = textureWidth;
    	_paddedHeight = textureHeight;
    	
        _Width = textureWidth;
        _Height = textureHeight;
        
        _TextureId = textureName;
    }

    public static int byteArrayToInt(byte[] arr) {
    	return byteArrayToInt(arr , 0);
    }
    
    // little-endian 32-bit value starting at offset
    public static int byteArrayToInt(byte[] arr, int offset){
    	int ret = 0;
    	for (int i=0; i<4; i++){
    		int shift= i * 8;
    		ret +=(arr[i + offset] & 0xff) << shift;
    	} 
    	return ret;
    }
    
    /**
     * Deletes one GL texture name by wrapping it in a one-element IntBuffer.
     */
    public static void unloadTexture(GL10 gl, int texture) {
        IntBuffer textureBuffer = BufferUtils.createIntBuffer(1);
        textureBuffer.put(texture);
        textureBuffer.flip();
        gl.glDeleteTextures(1, textureBuffer);
    }
    
    public float getHeight() {
		return _Height;
	}
    
    public int getPaddedHeight() {
		return _paddedHeight;
	}
    
    public int getPaddedWidth() {
		return _paddedWidth;
	}
    
    public float getPosX() {
		return _PosX;
	}
    
    public float getPosY() {
		return _PosY;
	}
    
    public int getTextureId() {
        return _TextureId;
    }
    
    public float getWidth() {
		return _Width;
	}
    
    @Override
	public void onReload(GL10 gl) {
    	InputStream is = null;
    	
    	if( _filename != null ) {
    		try {
    			is = Toolkit.GetCurrentActivity().getResources().getAssets().open(_filename);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
	    	if(_filename.endsWith("png")) {
		    	Bitmap img =  BitmapFactory.decodeStream(is, null, DChocMIDlet.GetBmpFactoryOptions());
		    	
		    	try {
					is.close();
				} catch (IOException e) {}
		    	
		    	loadTexture(img,gl);
		    	
		    	img.recycle();
		    	
	    	} else if(_filename.endsWith("mp3")) {
	    		byte []img565 = null;
	    		byte[] bWidth = new byte[4];
	    		byte[] bHeight = new byte[4];
				try {
					is.read(bWidth);
					is.read(bHeight);
		    		int textureWidth = byteArrayToInt(bWidth);
		    		int textureHeight = byteArrayToInt(bHeight);
		    		img565 = new byte[ (textureWidth*textureHeight*2 + 8) ];
		    		// put width and height in prepared buffer 
		    		for(int i=0;i<4;i++) {
		    			img565[textureWidth*textureHeight*2 + i] = bWidth[i];
		    			img565[textureWidth*textureHeight*2 + i + 4] = bHeight[i];
		    		}
		    		is.read(img565,0,textureWidth*textureHeight*2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					is.close();
				} catch (IOException e) {
				}
				
				loadTexture565(img565,gl);
	    	} else if(is != null) {
	    		try {
					is.close();
				} catch (IOException e) {}
	    	}
	    	
    	}else if(_resourceID!=-1) {
    		byte[] resBytes = Toolkit.getResourceBytes(_resourceID);
        	Bitmap img = BitmapFactory.decodeByteArray( resBytes, 0, resBytes.length, DChocMIDlet.GetBmpFactoryOptions() );

            loadTexture(img,gl);
            
            img.recycle();
    	}else {
    		return;
    	}
    	
    	// Observers end up sharing this texture's new GL name.
    	Iterator<DC3DTexture> it = _observers.iterator();
    	while(it.hasNext()) {
    		DC3DTexture texture = it.next();
    		texture._TextureId = _TextureId;
    	}
    }
    
    /**
     * Describes a whole existing texture: the offset is reset to (0,0).
     */
    public void set( int textureID , float textureWidth , float textureHeight , int paddedWidth , int paddedHeight ) {
    	_PosX = 0;
    	_PosY = 0;
    	_Width = textureWidth;
    	_Height = textureHeight;
    	_TextureId = textureID;
    	_paddedWidth = paddedWidth;
    	_paddedHeight = paddedHeight;
    }
    
    /**
     * Describes a sub-rectangle of an existing texture, with the offset and size used when
     * coordinates are mapped.
     */
    public void set( int textureID , float posX , float posY , float textureWidth , float textureHeight , int paddedWidth , int paddedHeight ) {
    	_PosX = posX;
    	_PosY = posY;
    	_Width = textureWidth;
    	_Height = textureHeight;
    	_TextureId = textureID;
    	_paddedWidth = paddedWidth;
    	_paddedHeight = paddedHeight;
    }
    
    /**
     * Appends without a duplicate check, and nothing here removes observers.
     */
    public void setObserver(DC3DTexture texture) {
    	_observers.add(texture);
    }
}
