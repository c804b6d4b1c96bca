package com.talriro.minigolfcommon.host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Host stand-in for a device's GL thread and GL driver: calls the renderer given to setRenderer from
 * a thread of its own (surface created, surface changed, then a frame every 16 ms), with a GL that
 * hands out fresh names, reports no error and no matrix palette, and draws nothing. A pause stops the
 * frames and loses the surface, so the next resume creates it anew, as after a context loss.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView
{
	private static int smLastName = 0;

	@RealObject
	private GLSurfaceView mView;
	private GLSurfaceView.Renderer mRenderer;
	private boolean mPaused = false;
	private boolean mSurfaceLost = true;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer)
	{
		mRenderer = renderer;
		Thread thread = new Thread(this::runFrames, "GLThread");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	@Implementation
	protected synchronized void onPause()
	{
		mPaused = true;
		mSurfaceLost = true;
	}

	@Override
	@Implementation
	protected synchronized void onResume()
	{
		mPaused = false;
		notifyAll();
	}

	private void runFrames()
	{
		GL10 gl = (GL10)Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class, GL11Ext.class },
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "glGenTextures":
					case "glGenBuffers":
						for (int i = 0; i < (Integer)args[0]; i++)
						{
							((int[])args[1])[(Integer)args[2] + i] = nextName();
						}
						return null;
					case "glGetIntegerv":
						((int[])args[1])[(Integer)args[2]] = 0;
						return null;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "GL stand-in";
					default:
						// Zero, false or null, whatever the method returns; glGetError gives GL_NO_ERROR.
						return method.getReturnType() == void.class || !method.getReturnType().isPrimitive() ? null
							: Array.get(Array.newInstance(method.getReturnType(), 1), 0);
				}
			});
		try
		{
			while (true)
			{
				boolean create;
				synchronized (this)
				{
					while (mPaused)
					{
						wait();
					}
					create = mSurfaceLost;
					mSurfaceLost = false;
				}
				if (create)
				{
					// As on a device, the surface exists only once the view has been laid out.
					while (mView.getWidth() == 0)
					{
						Thread.sleep(16);
					}
					mRenderer.onSurfaceCreated(gl, null);
					mRenderer.onSurfaceChanged(gl, mView.getWidth(), mView.getHeight());
				}
				mRenderer.onDrawFrame(gl);
				Thread.sleep(16);
			}
		}
		catch (InterruptedException e)
		{
		}
	}

	private static synchronized int nextName()
	{
		return ++smLastName;
	}
}
