/*
 * Runs a MIDlet-style game inside an Android activity. The constructor registers the activity with
 * the game toolkit. onCreate builds a fullscreen landscape GL surface view and records the UI
 * thread and a Handler. onResume builds the MIDlet from jad.properties on first use, then starts
 * it. The activity is also the Toolkit the MIDlet layer uses to reach views, resources and the UI
 * thread. Pause and destroy are forwarded to the running MIDlet, and sound is reloaded only when
 * the window regains focus after a resume.
 */
package com.talriro.minigolfcommon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.DChocMIDlet;
import com.talriro.minigolfcommon.game.GLRenderer;
import com.talriro.minigolfcommon.game.MiniGolfGLSurfaceView;
import com.talriro.minigolfcommon.game.SoundManager;

import j2ab.android.core.Core;
import j2ab.android.lcdui.Toolkit;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MiniGolfBaseActivity extends Activity implements Toolkit {

	private static final String SYSTEM_OUT = "System.out";
	private static final String SYSTEM_ERR = "System.err";
	private static final String JAD_PROPERTIES = "jad.properties";
	private static final String MIDLET_PROPERTY = "midlet";
	private View defaultView;
	private Handler handler;
	private Thread eventThread;
	private Core core;
	/**
	 * Monitor shared by invokeAndWait and its posted waiter; it guards the done flag they both
	 * read and write.
	 */
	private Object lock = new Object();
	/**
	 * Holds an options menu that arrived before any MIDlet existed, so createMIDlet can hand it to
	 * Core.
	 */
	private Menu menu;
	private MiniGolfGLSurfaceView _view;
	public static final boolean USE_BACK_AS_NAVIGATION = true;
	public static final boolean RESET_APP_ON_DESTROY = false;
	
	/**
	 * Set on every resume and cleared after the next focus gain reloads sound, so focus changes
	 * that follow no resume do not reload it.
	 */
	private boolean _isAudioResuming = false;
	
	public MiniGolfBaseActivity(boolean isTrialVersion) {
		com.talriro.minigolfcommon.game.Toolkit.SetCurrentActivity(this);
		com.talriro.minigolfcommon.game.Toolkit.SetIsTrialVersion(isTrialVersion);
	}

	/**
	 * Publishes the activity, toolkit, properties and window manager as static defaults before
	 * Core and the game instance are built, so both can read them during construction. Any failure
	 * to load the asset becomes a RuntimeException.
	 */
	private MIDlet createMIDlet() {
		Properties properties = new Properties();
		
		try {
            InputStream in = this.getResources().getAssets().open(JAD_PROPERTIES);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } 
		catch (Exception e) {
            throw new RuntimeException("error loading " + JAD_PROPERTIES, e);
        }

		// The "midlet" property names the record store application; getProperty yields null if the
		// key is absent.
		RecordStore.setApplicationName(properties.getProperty(MIDLET_PROPERTY));
		
		MIDlet.DEFAULT_ACTIVITY = this;
		MIDlet.DEFAULT_TOOLKIT = this;
		MIDlet.DEFAULT_APPLICATION_PROPERTIES = properties;
		Core.DEFAULT_WINDOW_MANAGER = getWindowManager();

		// Receives the menu saved by onCreateOptionsMenu, or null if no menu was created before
		// this point.
		core = new Core(menu);
		
		DCMinigolf3D midlet = DCMinigolf3D.createInstance();
		Core.setMidlet(midlet);
		
		menu = null;
		return midlet;
		
	}

	/**
	 * Visits children before removeAllViews, so every descendant has its background callback
	 * cleared before the tree is emptied.
	 */
	private void unbindDrawables(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
	}

	public View getDefaultView() {
		return defaultView;
	}

	public Handler getHandler() {
		return handler;
	}

	public InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Resolves a dotted name against the generated R class. Each segment except the last selects a
	 * nested class, and the last is read as a static int field. For example, "layout.main" selects
	 * the nested layout class and returns its main field. An unknown segment throws.
	 */
	public int getResourceId(String name) {
		
		String[] parts = name.split("\\.");
		Class<?> clazz = R.class;
		for (int i = 0; i < parts.length; ++i) {
			String part = parts[i];
			if (i < parts.length - 1) {
				Class<?> nested = null;
				Class<?>[] nestedClasses = clazz.getDeclaredClasses();
				for (int j = 0; j < nestedClasses.length; ++j) {
					Class<?> nestedClass = nestedClasses[j];
					// Nested classes have binary names such as R$layout, hence the "$" match.
					if (nestedClass.getName().endsWith("$" + part)) {
						nested = nestedClass;
						break;
					}
				}
				if (nested == null) {
					throw new RuntimeException("no class " + name + "(" + part
							+ ") in " + clazz.getName());
				} else {
					clazz = nested;
				}
			} else {
				try {
					Field field = clazz.getField(part);
					// R fields are static, so no receiver object is needed.
					return field.getInt(null);
				} catch (Exception e) {
					throw new RuntimeException("no field " + part + " in "
							+ clazz.getName());
				}
			}
		}
		// Reached only when the split yields no segments, as with ".".
		throw new RuntimeException("no resource " + name);
	}

	/**
	 * Reads the view's laid-out size, which is 0 before the first layout pass.
	 */
	public int getScreenHeight() {
		return defaultView.getHeight();
	}

	public int getScreenWidth() {
		return defaultView.getWidth();
	}

	public View inflate(int resource) {
		return getLayoutInflater().inflate(resource, null, false);
	}

	public void invokeAndWait(final Runnable runnable) {
		// A call already on the UI thread runs directly; waiting there would block the thread that
		// must run the waiter.
		if (Thread.currentThread() == eventThread) {
			runnable.run();
		} else {
			// A one-element array lets the anonymous waiter set the flag the caller polls.
			final boolean[] done = new boolean[1];
			Runnable waiter = new Runnable() {
				public void run() {
                    synchronized (lock) {             
                        runnable.run();
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
			};
			// Posting while holding the lock is fine: the waiter cannot enter its synchronized
			// block until wait() releases the monitor. An interrupt ends the wait, possibly before
			// the runnable has run.
			synchronized (lock) {
				handler.post(waiter);
				try {
					// The loop re-checks the flag so a spurious wakeup does not return early.
					while (!done[0]) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		GdxNativesLoader.load();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Created on the UI thread, so posts through this Handler run there; eventThread lets
		// invokeAndWait recognise that thread.
		handler = new Handler();
		eventThread = Thread.currentThread();

		// pick the renderer scaling from the screen size class
		switch (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		// Undefined, small and normal screens share scaling 0; any other value leaves scaling
		// unchanged.
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			GLRenderer.setScalingType(0);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			GLRenderer.setScalingType(1);
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			GLRenderer.setScalingType(2);
			break;
		}

		_view = new MiniGolfGLSurfaceView(this);
        defaultView = _view;
        setContentView(_view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Once a MIDlet exists Core fills the menu; otherwise the menu is kept for createMIDlet.
		if (DChocMIDlet.getInstance() != null) {
			Core.handleOptionMenu(menu);
		} else {
			this.menu = menu;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		
		
		try {
			if (DChocMIDlet.getInstance() != null) 
				DChocMIDlet.getInstance().doDestroyApp(true);
		} catch (Exception e) {
			throw new RuntimeException("unable to destroy", e);
		}
		
		super.onDestroy();
		
		// Views and drawable callbacks are released only after the MIDlet has been destroyed.
		unbindDrawables(defaultView);
		
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Touch", "Key event Occurred Activity " );
		_view.setListener(com.talriro.minigolfcommon.game.Toolkit.getInstance());

		// Back at the main menu root falls through to default handling. Elsewhere it sets a flag
		// for the game and is consumed by returning true. Other keys get default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(MiniGolfBaseActivity.USE_BACK_AS_NAVIGATION)
				{
					if(DCMinigolf3D.isAtMainMenuRoot())
					{
						return super.onKeyDown(keyCode, event);	
					}
					else
					{
						DCMinigolf3D.setBackButtonPressed(true);
					}
				}
				else
				{
					return super.onKeyDown(keyCode, event);
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Sound is released on pause and reloaded in onWindowFocusChanged rather than here in
		// onResume.
		SoundManager.getInstance().cleanup();
		
		try {
			if (DChocMIDlet.getInstance() != null) {
				DChocMIDlet.getInstance().doPauseApp();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("unable to freeze app", e);
		}

		_view.onPause();
	}

	protected void onResume() {
		super.onResume();
		
		// Defers the sound reload until the window regains focus.
		_isAudioResuming = true;
		
		// The MIDlet is built lazily on the first resume; doStartApp below expects an instance to
		// exist afterwards.
		if (DChocMIDlet.getInstance() == null) {
			createMIDlet();
		}

		_view.setListener(com.talriro.minigolfcommon.game.Toolkit.getInstance());
		
		try {
			DChocMIDlet.getInstance().doStartApp();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Could not start MIDlet");
		}

		_view.onResume();
	}
	
	@Override
    public void onWindowFocusChanged (boolean hasFocus) 
    {   
    	// Losing focus does nothing; only a gain after a resume reloads sound.
    	if(hasFocus)
    	{
	    	if(_isAudioResuming)
	    	{
	    		SoundManager.getInstance().reload();
	    		_isAudioResuming = false;
	    	}
    	}
    }
}
