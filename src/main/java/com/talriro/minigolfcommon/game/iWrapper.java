/*
 * Static platform layer that the game calls for images, touch input, drawing state and store or
 * browser requests. initialize reads the image info asset that getImageWidth and getImageHeight
 * index, so it must run before them. Textures are cached per image ID in imageTextures until
 * freePackedImage or resetState clears them. Touch callbacks store one pointer position and a
 * pressed flag for the query methods, and setters store scale, rotation, pivot, alpha and texture
 * border values that the matching getters return. Several platform hooks do nothing or only print
 * a message.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;

public class iWrapper
{
	private static final int MAX_TEXTURE_SIZE = 1024;
	private static final int MAX_TEXTURES = 32;
	public static final int BYTES_PER_IMAGE = 9; // width and height are shorts at offsets 5 and 7
	
	/**
	 * Null until initialize; holds one BYTES_PER_IMAGE record per image ID, read by getImageWidth
	 * and getImageHeight.
	 */
	private static byte[] imageInfo;
	private static int mPivotX;
	private static int mPivotY;
	private static float mTextureBorderX;
	private static float mTextureBorderY;
	private static float mRotation;
	private static float mScaleX;	
	private static float mScaleY;
	private static float mAlpha;
	private static boolean mIsGameRegistered;
	/**
	 * Only one pointer is tracked: press and drag set it, and release clears the flag but keeps
	 * the last coordinates.
	 */
	private static boolean smPointerDown;
	private static int smPointerX;
	private static int smPointerY;
	
	private static int mClipX;
	private static int mClipY;
	private static int mClipW;
	private static int mClipH;
	
	
	/**
	 * Indexed by image ID, so IDs must stay below MAX_TEXTURES; a null slot means that image is
	 * not loaded.
	 */
	private static DC3DTexture[] imageTextures = new DC3DTexture[MAX_TEXTURES];
	
	/**
	 * Filled by loadUpsellBackgrounds in the order en, fr, it, de, es; entries stay null until
	 * then.
	 */
	private static DC3DTexture[] _upsellBackgrounds = new DC3DTexture[5];
	
	/**
	 * Shared monitor for callers; no method in this class synchronizes on it.
	 */
	public static Object lock1 = new Object();
	
	
	/**
	 * Draws a circle outline as a sequence of line segments.
	 */
	public static void drawCircle(Graphics graphics, float radius, int segments, int centerX, int centerY)
	{
		// Splits a full turn of 2π into equal steps; with 4 segments each step is about 1.571
		// radians, and the last segment ends near the starting point. With zero segments the loop
		// body never runs, so nothing is drawn.
		float step = 6.2831855F / segments;
		float angle = 0.0F;
		float lastX = centerX + (float) Math.cos(0.0F) * radius;
		float lastY = centerY + (float) Math.sin(0.0F) * radius;
		
		for (int i = 0; i < segments; i++)
		{
			angle += step;
			graphics.drawLine((int) lastX, (int) lastY,
					(int) (centerX + (float) Math.cos(angle) * radius),
					(int) (centerY + (float) Math.sin(angle) * radius));
			// The endpoint becomes the next segment's start, so the segments join into one
			// outline.
			lastX = centerX + (float) Math.cos(angle) * radius;
			lastY = centerY + (float) Math.sin(angle) * radius;
		}
	}
	
	/**
	 * Removes a packed image from imageTextures.
	 */
	public static void freePackedImage(GL10 gl, int imageID)
	{
		// Like resetState, this unregisters the texture from GLRenderer and clears the slot.
		if(imageTextures[imageID] != null)
		{
			GLRenderer.unregisterResource(imageTextures[imageID]);
			imageTextures[imageID] = null;
		}
	}
	
	public static float getAccelerationX()
	{
		return 0;
	}

	public static float getAccelerationY()
	{
		return 0;
	}

	public static float getAccelerationZ()
	{
		return 0;
	}

	public static float getAlpha()
	{
		return mAlpha;
	}

	static int getBlueToothConnectionState()
	{
		return 0;
	}

	public static int getClipH()
	{		
		return mClipH;
	}

	public static int getClipW()
	{
		return mClipW;
	}

	public static int getClipX()
	{
		return mClipX;
	}

	public static int getClipY()
	{
		return mClipY;
	}
	
	public static int getDefaultLanguage()
	{
		return 0;
	}

	/**
	 * Height is the big-endian short at offset 7 of the image's record.
	 */
	public static int getImageHeight(int imageID)
	{
		return readShort(imageInfo, (iWrapper.BYTES_PER_IMAGE * imageID) + 7);
	}
	
	public static byte[] getImageInfo()
	{
		return iWrapper.imageInfo;
	}
	
	public static DC3DTexture[] getImageTextures()
	{
		return imageTextures;
	}
	
	/**
	 * 
	 * @param imageID
	 * @return Integer result of an image's width.
	 */
	public static int getImageWidth(int imageID)
	{
		// Example: imageID 3 reads bytes 32 and 33, since 9 * 3 + 5 = 32.
		return readShort(iWrapper.imageInfo, (BYTES_PER_IMAGE * imageID) + 5);
	}
	

	
	public static int getNumberOfPressedFingers()
	{
		// Reports 0 while no pointer is down, whatever the toolkit counts.
		return smPointerDown ? Toolkit.getNumPointersPressed() : 0;
	}

	public static int getPivotX()
	{
		return mPivotX;
	}

	public static int getPivotY()
	{
		return mPivotY;
	}

	/**
	 * index is not used; every finger reports the single stored pointer position.
	 */
	public static int getPressedFingerX(int index)
	{
		return smPointerX;
	}

	public static int getPressedFingerY(int index)
	{
		return smPointerY;
	}

	public static float getRotation()
	{
		return mRotation;
	}
	
	public static float getScaleX()
	{
		return mScaleX;
	}

	public static float getScaleY()
	{
		return mScaleY;
	}
	
	public static float getTextureBorderX()
	{
		return mTextureBorderX;
	}

	public static float getTextureBorderY()
	{
		return mTextureBorderY;
	}
	
	public static DC3DTexture getUpsellBackground( int index )
	{
		return _upsellBackgrounds[ index ];
	}

	public static String getVersionNumber()
	{
		return Statics.VERSION_NO;
	}

	public static void hideCBAR()
	{
	}	

	public static void initIREG()
	{
	}

	public static void initialize()
	{
		// DavinciUtilities is set up before the image info asset is read.
		DavinciUtilities.initialize();

		iWrapper.imageInfo = iWrapper.readResourceBytes("im"); // read in the image info file
		
		// Drawing state starts at scale 1, alpha 1 and no texture border, with a 320 by 480 clip
		// at the origin.
		mScaleX = mScaleY = mAlpha = 1;
		mTextureBorderX = mTextureBorderY = 0;
		
		mClipX = 0;
		mClipY = 0;
		mClipW = 320;
		mClipH = 480;
	}

	public static boolean isGameRegistered()
	{
		return mIsGameRegistered;
	}
	
	public static boolean isMovieFinished()
	{
		return true;
	}

	public static boolean isPointerPressedIn(int x, int y, int w, int h)
	{
		// Bounds are inclusive on both sides: x 10 with w 20 accepts pointer x from 10 through 30.
		if (smPointerDown && smPointerX >= x && smPointerX <= x + w && smPointerY >= y && smPointerY <= y + h)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isVersion30()
	{
		return false;
	}
	
	static void killBlueToothConnection()
	{
		// Dropping the connection only resets BluetoothConnection.cheatState to 0.
		BluetoothConnection.cheatState = 0;
	}
	
	public static void launchAndroidMarketWithAppSearch()
	{
		if(Statics.KINDLE_FIRE_DEVICE)
		{
		}
		// Any exception from platformRequest is caught and ignored, so the method returns
		// normally.
		try 
		{
			DCMinigolf3D.getInstance().platformRequest(new String("http://www.amazon.com/gp/mas/dl/android?p=APP_PACKAGE_ID"));
		} catch (Exception e) {
		}
	}
	
	public static void launchAndroidMarketWithDCSearch()
	{
		if(Statics.KINDLE_FIRE_DEVICE)
		{
		}
		try 
		{
			DCMinigolf3D.getInstance().platformRequest(new String("http://www.amazon.com/gp/mas/dl/android?p=APP_PACKAGE_ID&showAll=1"));
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * key is not used; the same fixed store page is requested each time.
	 */
	public static void launchBrowserWithInfoKey(String key)
	{
		try
		{
			DCMinigolf3D.getInstance().platformRequest(new String(
					"http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=APP_STORE_ID&mt=8"));
			
		}
		catch(Exception ex)
		{
			
		}
	}
	public static void launchBrowserWithURL(String url)
	{
		try
		{
			DCMinigolf3D.getInstance().platformRequest(new String(url));
		}
		catch(Exception ex)
		{
			
		}
	}
	
	static byte[] loadFile(String fileName)
	{
		byte[] bytes = null;
		try
		{
			FileInputStream stream = new FileInputStream(fileName);
			
			// Sizes the buffer from available() and keeps reading until it is full. On an
			// exception the error is printed, and the result is null if opening failed, or else
			// the buffer as far as it was filled.
			bytes = new byte[stream.available()];
			int total = stream.read(bytes, 0, bytes.length);
			while ( total < bytes.length )
			{
				total += stream.read(bytes, total, bytes.length - total);
			}
			stream.close();
			return bytes;
		}
		catch (Exception e)
		{
			System.err.println("Error loading " + fileName);
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static void loadPackedImage(int imageID)
	{
		String fileName = "img" + imageID + ".png";
				
		// A loaded slot is kept, so repeated calls don't create a second texture for the same ID.
		if(iWrapper.imageTextures[imageID] == null)
		{
			iWrapper.imageTextures[imageID] = new DC3DTexture(fileName);
			
			// Images 2, 3 and 4 are loaded with priority
			if( imageID == 2 || imageID == 3 || imageID == 4 )
				GLRenderer.registerPriorityResource( iWrapper.imageTextures[imageID] );
		}
	}
	
	public static void loadPackedImagePVR(int imageID)
	{
		// Loads the same PNG file as loadPackedImage.
		loadPackedImage(imageID);
	}
	
	public static byte[] loadRecordstoreBytes(String fileName)
	{          
		return (Toolkit.readRecord(fileName));
	}
	
	public static void loadUpsellBackgrounds()
	{
		_upsellBackgrounds[ 0 ] = new DC3DTexture( "upsell_en.png" );
		_upsellBackgrounds[ 1 ] = new DC3DTexture( "upsell_fr.png" );
		_upsellBackgrounds[ 2 ] = new DC3DTexture( "upsell_it.png" );
		_upsellBackgrounds[ 3 ] = new DC3DTexture( "upsell_de.png" );
		_upsellBackgrounds[ 4 ] = new DC3DTexture( "upsell_es.png" );
	}

	public static void openAppMusicPlayer()
	{
		System.out.println("Opening music player");
	}

	public static void playMovie(String movie)
	{
		System.out.println("Play movie " + movie);
	}

	public static void pointerDragged(int x, int y, Object screen)
	{
		smPointerDown = true;
		smPointerX = x;
		smPointerY = y;
	}

	public static void pointerPressed(int x, int y, Object screen)
	{
		smPointerDown = true;
		smPointerX = x;
		smPointerY = y;		
	}
	
	
	public static void pointerReleased(int x, int y, Object screen)
	{
		smPointerDown = false;
	}
	
	public static void preloadSoundEffect(int effect)
	{
	}
	/**
	 * Big-endian 32-bit read; the first byte is not masked because shifting it by 24 puts it in
	 * the top bits, so its sign becomes the result's sign.
	 */
	private static int readInt(byte[] bytes, int offset)
	{
		//big endian
		return (bytes[offset++] << 24) |
			((bytes[offset++] & 0xFF) << 16) |
			((bytes[offset++] & 0xFF) << 8) |
			(bytes[offset++] & 0xFF);
	}
	
	public static byte[] readResourceBytes(String fileName)
	{
		int total;          
		byte[] bytes = null;
		InputStream intStream = null;
		try
		{
			// If the asset cannot be opened, the stream stays null, the next block throws on it,
			// and its catch makes the result null.
			intStream = Toolkit.GetCurrentActivity().getResources().getAssets().open(fileName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			bytes = new byte[intStream.available()];
			total = intStream.read(bytes, 0, bytes.length);
			while ( total < bytes.length )
			{
				total += intStream.read(bytes, total, bytes.length - total);
			}
			intStream.close();
		}
		catch (Exception e) 
		{
			bytes = null;
		}
		
		System.gc();
		return (bytes);
	}
	public static short readShort(byte[] bytes, int offset)
	{	
		// Big-endian: bytes 0x01 and 0x40 give 320; the cast to short makes values of 0x8000 and
		// up negative.
		int first = ((bytes[offset] & 0xFF) << 8);
		int secnd = (bytes[offset + 1] & 0xFF);
		return (short) (first|secnd);
	}
	
	public static void releaseMovie()
	{
	}
	
	public static void resetState()
	{
		// Every slot is passed to unregisterResource, empty ones included, and then cleared.
		for(int i = 0; i < imageTextures.length; i++)
		{
			GLRenderer.unregisterResource(imageTextures[i]);
			imageTextures[i] = null;
		}
	}
	
	public static void saveRecordstore(String fileName, byte[] data, int record)
	{
		// record is not used; the whole data array is written under fileName.
		Toolkit.writeRecord(fileName, data);
	}
	
	static void sendBlueToothData(byte[] data, int length)
	{
		System.out.println("Sending blue tooth data");

		// Prints only the first length bytes of data, so length must not exceed data.length.
		for (int i = 0; i < length; i++)
		{
			System.out.print(data[i] + "  ");
		}

		System.out.println();
	}
	
	public static void sendFlurryEvent(String eventName)
	{
		System.out.println("Flurry Event " + eventName);		
	}	
	
	public static void sendITrackEvent(String category, String section, String action, String label, String value)
	{
		System.out.println("ITrack Event " + category + " " + section + " " + action + " " + label + " " + value);		
	}	

	public static void setAlpha(float alpha)
	{
		mAlpha = alpha;
	}
	
	public static void setGameRegistered(boolean registered)
	{
		mIsGameRegistered = registered;
	}

	public static void setLanguage()
	{
	}
	
	public static void setPivotPoint(int x, int y)
	{
		mPivotX = x;
		mPivotY = y;
	}
	
	public static void setRotation( float degrees )
	{
		mRotation = degrees;
	}
	
	public static void setScale(float sx, float sy)
	{
		mScaleX = sx;
		mScaleY = sy;
	}

	public static void setTextureBorder(float x, float y)
	{
		mTextureBorderX = x;
		mTextureBorderY = y;
	}
		
	public static void setupCBAR()
	{
	}	

	public static void setupIREG()
	{
		
	}
	
	static void showBlueToothPicker()
	{
	}

	public static void showCBAR()
	{
	}

	public static void startGMG()
	{
		System.out.println("GMG Running");
	}

	public static void startIREG()
	{
		setGameRegistered(true);
		DCMinigolf3D.saveForIPhone();
		System.out.println("IREG Started");
	}
    
	public static void stopAllSounds()
	{
	}

	public static void stopCurrentAppMusicPlayerMusic()
	{
		System.out.println("Stopping music player");
	}

	public static void stopMovie()
	{
		System.out.println("Stop movie");
	}

	public static void stopMusic()
	{
		Toolkit.stopCurrentMusic();
	}

	public static void touchEvent(int[][] touches)
	{
	}
}
