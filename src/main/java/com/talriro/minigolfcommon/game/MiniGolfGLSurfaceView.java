/*
 * Sets up an OpenGL surface that draws through a GLRenderer and passes every touch event to a
 * gesture detector, which reports to the listener given to setListener.
 */
package com.talriro.minigolfcommon.game;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.talriro.minigolfcommon.game.gesture.VersionedGestureDetector;

public class MiniGolfGLSurfaceView extends GLSurfaceView {
	private GLRenderer _renderer;
	private VersionedGestureDetector _detector;

	public MiniGolfGLSurfaceView(Context context) {
		super(context);
		
	    // Pick an EGLConfig with RGBA8 color, 16-bit depth, no stencil.
	    setEGLConfigChooser(8, 8, 8, 8, 16, 0);
	    // Matches the surface format to the 8-bit RGBA config chosen above.
	    getHolder().setFormat(PixelFormat.RGBA_8888);
	    
		_renderer = new GLRenderer();
		setRenderer(_renderer);
		
		_detector = VersionedGestureDetector.newInstance(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		_detector.onTouchEvent(ev);
		// Returning true claims the touch stream, so the view keeps receiving the moves and the
		// release of each gesture.
		return true;
	}

	public void setListener(MGTouchListener touchListener) {
		_detector.setListener(touchListener);
	}	
}
