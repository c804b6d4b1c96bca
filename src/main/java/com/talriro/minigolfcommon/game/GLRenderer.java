package com.talriro.minigolfcommon.game;

import android.graphics.Bitmap;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.talriro.minigolfcommon.engine3D.DC3DSceneManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLRenderer implements GLSurfaceView.Renderer
{
	// Constants:

	// Action information, current supported actions.
	public enum Action
	{
		LOAD_TEXTURE,
		LOAD_COMPRESSED_TEXTURE,
		LOAD_TEXTURE_565,
		FREE_TEXTURE,
		FREE_BUFFER

	}
	public static class ActionPackage
	{
		public Action Action;
		public Object Data;
	}
	
	private static ConcurrentLinkedQueue<ActionPackage> _pendingActions = new ConcurrentLinkedQueue<ActionPackage>();
	private static ConcurrentHashMap<ActionPackage, Integer> _completedActions = new ConcurrentHashMap<ActionPackage, Integer>();
	
	// Number of milliseconds we allocate to this update. We wait for the next update.
	private static final long _minMsPF = 1000 / 30; // 33ms per frame, aprox 30FPS.

	// Max number of frames we process per second.
	private static final int _maxFPS = 30;

	// Holds the different resources (texture, models, fonts, etc) used by the renderer that can be automatically reloaded.
	private static ArrayList <RendererResource> _priorityObservers = new ArrayList <RendererResource> ();
	private static ArrayList <RendererResource> _observers = new ArrayList <RendererResource> ();

	private static float _originalToCurrentScaleFactorX, _originalToCurrentScaleFactorY, _originalToCurrentScaleFactorW, _originalToCurrentScaleFactorH;

	// Device types.
	public static final int ST_PHONE = 0;
	public static final int ST_TABLET = 1;
	public static final int ST_LARGE_TABLET = 2;	

	// Scaling type (or device type) is set to PHONE by default if not set by user.
	private static int _scalingType = ST_PHONE;

	// The scale factor used in the UI for different device types.
	private static float _deviceScaleFactor = 1;
	private static float _textScaleFactor = 1;

	// Uses hardware skinning only if the matrix palette holds more than 23 matrices, otherwise uses CPU skinning.
	private static boolean _useHardwareSkinning = false;
		
	// Guards the queued actions shared between the caller threads and the GL thread.
	private static Object actionLock = new Object();

	public static int _width, _height;
	private GraphicsGL _graphics;

	private static int _fps = 0;
	private static int _numFrames = 0;
	private static int _maxMatrixPaletteSize = 0;

	private static long _previousUpdateTime = 0;
	
	private static int _numResourcesToLoad = 0;
	private static int _numResourcesLoaded = 0;
	private static int _loadingBatchSize = 0;	// Number of resources to reload is divided to 10 since array is big, to display increase based on number of elements loaded.
	
	private static int _loadedPriorityResources = 0;
	
	// Constructor, the drawing class is created on the first frame.
	public GLRenderer()
	{
		_graphics = null;
	}

	public static boolean UseHardwareSkinning()
	{
		return _useHardwareSkinning;
	}

	public static void clearResourceObservers()
	{
		_priorityObservers.clear();
		_observers.clear();
	}

	// Priority resources are reloaded before the others, they are needed to draw the loading screen.
	public static void registerPriorityResource(RendererResource resource)
	{
		// A resource is kept in at most one list. Registering it as priority moves it out of the
		// normal list.
		if (_observers.contains(resource))
		{
			_observers.remove(resource);
		}
		if (!_priorityObservers.contains(resource))
		{
			_priorityObservers.add(resource);
		}
	}

	public static void registerResource(RendererResource resource)
	{
		// A resource already in either list, including the priority list, is not added twice.
		if (!_observers.contains(resource) && !_priorityObservers.contains(resource))
		{
			_observers.add(resource);
		}
	}

	public static void unregisterResource(RendererResource resource)
	{
		if (_priorityObservers.contains(resource))
		{
			_priorityObservers.remove(resource);
		}
		if (_observers.contains(resource))
		{
			_observers.remove(resource);
		}
	}

	public static boolean isGraphicsLoaded()
	{
		// This is true only while fewer than 15 normal resources are registered.
		return _observers.size() < 15;
	}

	public static int scaleToCurrentWidth(int x)
	{
		// Adding 0.5 before truncation rounds non-negative results to the nearest pixel. On an
		// 800-wide screen the factor is 800 / 480 ≈ 1.667, so 100 becomes 167.
		return (int)(((x) * _originalToCurrentScaleFactorW) + 0.5f);
	}

	public static int scaleToCurrentHeight(int y)
	{
		return (int)(((y) * _originalToCurrentScaleFactorH) + 0.5f);
	}

	public static int scaleToCurrentX(int x)
	{
		return (int)(((x) * _originalToCurrentScaleFactorX) + 0.5f);
	}

	public static int scaleToCurrentY(int y)
	{
		return (int)(((y) * _originalToCurrentScaleFactorY) + 0.5f);
	}

	public static int scaleFromCurrentWidth(int w)
	{
		// Converts device pixels back to the 480-wide layout and truncates. On an 800-wide screen,
		// 400 becomes 240. This only works after onSurfaceChanged has set _width.
		return (int)((w) * (480.0f / _width));
	}

	public static int scaleFromCurrentHeight(int h)
	{
		return (int)((h) * (320.0f / _height));
	}

	// Call to set the scale factor used on the UI.
	public static void setScalingType(int type)
	{
		_scalingType = type;
		switch (_scalingType)
		{

			case ST_PHONE:
				_deviceScaleFactor = 1;
				_textScaleFactor = 1;
				break;

			case ST_TABLET:
			case ST_LARGE_TABLET:
				_deviceScaleFactor = 1;
				_textScaleFactor = 1;
				break;

			default:
			{
				_deviceScaleFactor = 1;
				break;
			}

		}
	}

	public static int getMaxMatrixPaletteSize()
	{
		return _maxMatrixPaletteSize;
	}

	public static int getScalingType()
	{
		return _scalingType;
	}

	public static float getDeviceScaleFactor()
	{
		return _deviceScaleFactor;
	}

	public static float getTextScaleFactor()
	{
		return _textScaleFactor;
	}
	
	// Aspect ratio correction based on the difference between the width and height scale factors.
	public static float getAspectCorrection()
	{
		// On 800 x 480 the factors are 1.667 and 1.5, giving 1 - 0.167 ≈ 0.833. The result is 1
		// when both axes scale equally.
		return 1.0f - (_originalToCurrentScaleFactorW - _originalToCurrentScaleFactorH);
	}
	
	public static int loadTexture(GL10 gl, Bitmap bm)
	{
		return uploadBitmap(gl, bm);
	}
	
	public static int loadTexture565(GL10 gl, byte [] data)
	{
		return uploadBitmap565(gl, data);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
			
		int [] maxRevelantBoneElements = new int [1];
		
		gl.glGetIntegerv(GL11Ext.GL_MAX_PALETTE_MATRICES_OES, maxRevelantBoneElements, 0);
		
	
		_useHardwareSkinning = maxRevelantBoneElements[0] > 23;
		_maxMatrixPaletteSize = maxRevelantBoneElements[0];
	
		gl.glClearColor(0, 0, 0, 1);
		gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
		gl.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);	
		
		// The GL context was (re)created, so every registered resource has to be reloaded.
		_numResourcesToLoad = _observers.size();
		// The reload is spread over about ten frames. For example, 95 resources give a batch of 9
		// per frame, and the progress bar advances between batches. Fewer than ten still load one per frame.
		_loadingBatchSize = Math.max(1, _numResourcesToLoad / 10);	// Number of resources to reload is divided to 10 since array is big, to display increase based on number of elements loaded.
		_numResourcesLoaded = 0;
		// The priority counter is reset so that the next frame reloads every priority resource
		// before the others.
		_loadedPriorityResources = 0;
	}
	
    public static int byteArrayToInt(byte [] b) 
    {
        return byteArrayToInt(b, 0);
    }   

    // Reads a little-endian int.
    public static int byteArrayToInt(byte [] b, int offset) 
    {
    	int value = 0;
    	for (int i = 0; i < 4; i++) 
    	{
    		int shift = i * 8;
    		value += (b[i + offset] & 0x000000FF) << shift;
    	}
    	return value;
    }
	
	// The data ends with the width and height of the image, 4 bytes each.
	private static int uploadBitmap565(GL10 gl, byte [] bitmapData)
	{
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);
		
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		
		// The last 8 bytes are the little-endian width and height. With a 480 x 320 image the
		// pixel data is 480 * 320 * 2 = 307200 bytes, so the array length is 307208. The whole
		// array is wrapped; GL reads only the leading width * height * 2 bytes.
		int width = byteArrayToInt(bitmapData, bitmapData.length - 8);
		int height = byteArrayToInt(bitmapData, bitmapData.length - 4);
		
		int[] crop = new int[4];
		
		crop[0] = 0;
		crop[1] = height;
		crop[2] = width;
		crop[3] = -height;

		// Sets the crop rectangle to the whole image, flipped vertically.
		GLES11.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
		
		gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, width, height, 0, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, ByteBuffer.wrap(bitmapData));

		gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		return textureIds[0];
	}
	
	private static int uploadBitmap(GL10 gl, Bitmap bitmap)
	{
		
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);

		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		
		int[] crop = new int[4];
		
		crop[0] = 0;
		crop[1] = bitmap.getHeight();
		crop[2] = bitmap.getWidth();
		crop[3] = -bitmap.getHeight();

		// Sets the crop rectangle to the whole image, flipped vertically.
		GLES11.glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
		
		GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
	
		gl.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		return textureIds[0];
	}

	// Queues the action to be performed on glThread. Blocks until the action is completed, returning its result (texture id for loads, -1 otherwise).
	public static int queueAction(Action action, Object data)
	{
		// Callers block here until the GL thread has run the action, so this must never be called
		// from the GL thread itself. The queue is only drained from onDrawFrame, so that call
		// would never return.
		int ret = -1;

		ActionPackage actionPackage = new ActionPackage();

		actionPackage.Action = action;
		actionPackage.Data = data;

		synchronized (actionLock)
		{
			_pendingActions.add(actionPackage);
			// ActionPackage does not override equals or hashCode, so each caller waits only for
			// its own package instance, even when two callers queue equal data.
			while (!_completedActions.containsKey(actionPackage))
			{
				try
				{
					// wait releases actionLock, which lets the GL thread take it and publish the
					// result. The 20 ms timeout matters because notify wakes only one waiter. Any
					// other waiting caller finds its result on its next timed wake-up.
					actionLock.wait(20);
				}
				catch (InterruptedException exc)
				{

				}
			}
			ret = _completedActions.get(actionPackage);

			// The waiter removes its own entry, so the map only holds results that have not yet
			// been collected.
			_completedActions.remove(actionPackage);

			return ret;
		}
	}

	private void handleQueuedActions(GL11 gl)
	{
		ActionPackage ap;

		int ret = 0;

		while ((ap = _pendingActions.poll()) != null)
		{
			// FREE_TEXTURE, FREE_BUFFER and any unhandled action report -1. Only the two load
			// actions report a texture id.
			ret = -1;
			synchronized (actionLock)
			{
				switch (ap.Action)
				{				
					case LOAD_TEXTURE:
					{
						ret = uploadBitmap(gl, (Bitmap)ap.Data);
						int error = gl.glGetError();
						if(error != GLES11.GL_NO_ERROR)
							System.out.println(GLU.gluErrorString(error));
						break;
					}
					case LOAD_TEXTURE_565:
					{
						ret = uploadBitmap565(gl, (byte [])ap.Data);
						int error = gl.glGetError();			
						if(error != GLES11.GL_NO_ERROR)
							System.out.println(GLU.gluErrorString(error));				
						break;
					}
					case FREE_TEXTURE:
						int [] textureIds = new int[1];
						textureIds[0] = ((Integer)ap.Data).intValue();
						gl.glDeleteTextures(1, textureIds, 0);
						break;
					case FREE_BUFFER:
						int [] bufferIds = new int[1];
						bufferIds[0] = ((Integer)ap.Data).intValue();
						gl.glDeleteBuffers(1, bufferIds, 0);
						break;
					default:
						break;
				}
				// The result is stored before notify, inside the same lock, so a woken caller
				// always finds its entry.
				_completedActions.put(ap, ret);
				actionLock.notify();
			}
		}
	}

	private final void drawSplashScreen(GraphicsGL g)
	{
		// If splash logo is not loaded.
		if (DCMinigolf3D.smImageSplash == null)
		{
			return;
		}
		g.drawImage(DCMinigolf3D.smImageSplash.getTextureId(), 0, 0, _width, _height);
	}
	
	private void drawLoadingScreen(GraphicsGL g, int percentage)
	{
		g.setIgnoreAspectRatio(true);

		ResourceManager.getAnimation(56).draw(g, 0, 0);
		
		g.setIgnoreAspectRatio(false);
		
		ResourceManager.getAnimation(57).draw(g, 0, 0);
		int px = _width >> 1;
		int py = _height >> 3;
		
		ResourceManager.getAnimation(75).draw(g, px, py);
		
		String text = Toolkit.getText(9);
		// px is converted back to the 480 x 320 space, the same space as the fixed 271.
		if (DCMinigolf3D.smFontHandGreen != null && text != null)
			DCMinigolf3D.smFontHandGreen.drawString(g, Toolkit.getText(9).toUpperCase(), scaleFromCurrentWidth(px), 271, 33);
		
		// Applies clipping to the progress bar image to show loading progress. Clip also accounts for pivot point so that we know on which point the image should be displayed..
		SpriteObject holder = ResourceManager.getAnimation(74);
		// The clip starts at the bar's left edge, its centre minus the scaled pivot. The clip
		// width is the given percentage of the bar width, so 50 on a 200-wide bar shows 100 layout
		// units, scaled to the device.
		g.setClip(px - scaleToCurrentWidth(holder.getPivotX()), 0, scaleToCurrentWidth((holder.getWidth() * percentage) / 100), _height);
		
		holder.draw(g, px, py);		
		// The clip is restored to the full screen so that later drawing is not cut off.
		g.setClip(0,0, _width, _height);
			
	}
	
	// Current game state to detect state changes and then properly clear.
	private int _lastGameState = -1;
	
	// Occurs when the game goes to pause and GL context is lost, we need to reload all textures and buffers.
	public static boolean isReloading()
	{
		return _numResourcesToLoad > 0;
	}
	
	public void onDrawFrame(GL10 gl)
	{
	
		GL11 gl11 = (GL11)gl;
		
		if (_graphics == null)
			_graphics = new GraphicsGL();
	
		_graphics.reset(gl11);

		int gameState = DCMinigolf3D.getGameState();
		int loadingStage = DCMinigolf3D.getLoadingStage();
		
		_graphics.setClip(0, 0, _width, _height);
	  
		int clearMask = GL10.GL_DEPTH_BUFFER_BIT;
		
		// Clears the color only if the state changed with respect to the last state.
		if(gameState != _lastGameState || _numResourcesToLoad > 0)	// If reloading buffers then needs to clear color too.
		{
			clearMask |= GL10.GL_COLOR_BUFFER_BIT;		
			_lastGameState = gameState;
		}
		
		gl11.glClear(clearMask);
		
		gl11.glMatrixMode(GL10.GL_PROJECTION);
		gl11.glLoadIdentity();

		// The origin is the bottom-left corner with y growing upward, in device pixels.
		GLU.gluOrtho2D(gl11, 0, (float)_width, 0, (float)_height);		// left - right - bottom - top

		gl11.glMatrixMode(GL10.GL_MODELVIEW);
		gl11.glLoadIdentity();
	
		// Queued uploads run after the matrices are reset and before any drawing. Each upload
		// binds texture 0 again when done, so drawing state starts from no bound texture.
		handleQueuedActions(gl11);
		
		if(_numResourcesToLoad > 0)
		{
			// Must load the logo for loading and loading progress first, then load everything else.
			if(_priorityObservers.size() > _loadedPriorityResources)
			{
				// Loads the priority resources, required to load the loading screen.
				for(RendererResource rr : _priorityObservers)
				{
					rr.onReload(gl11);
					// The counter reaches the list size, so the priority branch is skipped on
					// later frames. All priority resources load within one frame.
					_loadedPriorityResources++;
				}
			}
			else
			{
				for(int i = 0; _numResourcesLoaded < _observers.size() && i < _loadingBatchSize; i++)
				{
					_observers.get(_numResourcesLoaded).onReload(gl11);
					// Needs a sleep to avoid Kindle Fire from crashing while reloading.
					if(Statics.KINDLE_FIRE_DEVICE)
					{
						try {Thread.sleep(120);} catch (Exception e){};	
					}
					_numResourcesLoaded++;
				}
				if(_numResourcesLoaded >= _numResourcesToLoad)
				{
					_numResourcesToLoad = 0;
					System.gc();	// Makes a suggestion to recollect garbage, after loading.
				}
			}
			// Integer percentage, for example 45 of 95 loaded gives 47.
			int percentageLoaded = _numResourcesToLoad == 0 ? 100 : (_numResourcesLoaded * 100) / _numResourcesToLoad;
	
			// Only shows the loading images if there's something to reload.
			drawLoadingScreen(_graphics, percentageLoaded);
		}
		else
		{
			switch (gameState)
			{	    	
				case 0:
				{
					drawSplashScreen(_graphics);
					break;
				}
				case 1:
				{
					GameEngine.drawMenu(_graphics);
							
					if (Statics.USE_CHEATS)
					{
						
					}
			
					break;
				}
				case 2:
				case 6:
				{
					// Locks the scene graph lock while drawing game to avoid issues when there are removals.
		  			synchronized(DC3DSceneManager.SceneGraphLock)
		  			{
						GameEngine.doDraw(_graphics);
		  			}
				
					break;
				}
				case 3:
				{
					// Stage 3 gives 50 and stage 6 gives 100.
					drawLoadingScreen(_graphics, loadingStage * 100 / 6);	// Goes from 0 to 6, multiply by 100 to get percentage.
			
					break;
				}
				case 4:
				{
					// Loading stages 0 to 2 still show the splash image. From stage 3 on, the
					// loading screen with its progress bar is shown.
					if (loadingStage < 3)
					{
						drawSplashScreen(_graphics);
					}
					else
					{
						drawLoadingScreen(_graphics, loadingStage * 100 / 6);
					}
			
					break;
				}
				case 7:
				{
					MapScreen.doDraw(_graphics);
			
					break;
				}
				case 8:
				{
					// Avoids a deadlock that might occur with removal of debris but there is a draw that is
					// currently iterating it.
		  			synchronized(DC3DSceneManager.SceneGraphLock)
		  			{
						GameEngine.doDraw(_graphics);
		  			}
					DebriefingScreen.doDraw(_graphics);
			
					break;
				}
				case 9:
				{
					CharacterSelectionScreen.doDraw(_graphics);
			
					break;
				}
				case 10:
				{
					TrophyScreen.doDraw(_graphics);
			
					break;
				}
				default:
					break;
			}
			
			if (Statics.PREVIEW)
			{
				
			}
			
			if(gameState == 6)
			{
				GameEngine.drawMenuOverlay(_graphics);
			}
			
			MenusWindowsManager.draw(_graphics);
			
			FadeEffect.doDraw(_graphics);	
			
			Thread.yield();
		}
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{	
		_previousUpdateTime = System.currentTimeMillis();
	
		// Forcing the height to at least 1 keeps the divisions by _height in
		// scaleFromCurrentHeight finite.
		if (h == 0)
		{
			h = 1; 
		}

		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		_height = h;
		_width = w;
		
		// For clipping and scaling purposes, all drawings are originally done on a 480 x 320 screen. Because of this,
		// a scale factor must be added to the size of resources to be loaded. It is loaded in full screen and then 
		// transformed to the size of the device screen.
		_originalToCurrentScaleFactorW = ((float)_width) / 480.0f;
		_originalToCurrentScaleFactorH = ((float)_height) / 320.0f;
		_originalToCurrentScaleFactorX = ((float)_width) / 480.0f;
		_originalToCurrentScaleFactorY = ((float)_height) / 320.0f;
		
		if(_scalingType == ST_TABLET)
		{
			_originalToCurrentScaleFactorW *= 1.0f;
			_originalToCurrentScaleFactorH *= 1.0f;
		}
	}
}
