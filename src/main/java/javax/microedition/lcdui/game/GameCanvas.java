/*
 * Gives a game a double-buffered drawing surface and polled key state. Code draws into the back
 * buffer from getGraphics, which lazily makes both bitmaps at the canvas size. flushGraphics has
 * the UI thread copy the back buffer onto a cleared front buffer and request a repaint, and paint
 * then draws the front buffer. Key callbacks record game actions as bits under keyLock, and
 * getKeyStates reads and ages them.
 */
package javax.microedition.lcdui.game;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Callers draw into the back buffer from getGraphics; flushGraphics copies it to the front, which
 * paint copies out.
 */
public abstract class GameCanvas extends Canvas {
	public static final int DOWN_PRESSED = 64;
	public static final int FIRE_PRESSED = 256;
	public static final int GAME_A_PRESSED = 512;
	public static final int GAME_B_PRESSED = 1024;
	public static final int GAME_C_PRESSED = 2048;
	public static final int GAME_D_PRESSED = 4096;
	public static final int LEFT_PRESSED = 4;
	public static final int RIGHT_PRESSED = 32;
	public static final int UP_PRESSED = 2;

	private Graphics frontBuffer;
	private Graphics backBuffer;

	private int keyPressed;
	private int keyReleased;

	private Object lock = new Object();
	private final Object keyLock = new Object();

	public GameCanvas(boolean suppressKeyEvents) {
		super();
	}

	public void flushGraphics() {
		flushGraphics(0, 0, getWidth(), getHeight());
	}

	protected void flushGraphics(final int x, final int y, final int w,
			final int h) {
		// Blocks the caller until the UI thread has copied the back buffer, so drawing after
		// return does not race the copy.
		synchronized (lock) {
			// The caller holds lock while posting, so the runnable's synchronized block cannot
			// notify until lock.wait has released it, and the notify is never lost.
			midlet.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					android.graphics.Canvas front = frontBuffer.getCanvas();
					// Clearing first stops transparent back-buffer pixels from letting the
					// previous frame show through.
					front.drawColor(0, PorterDuff.Mode.CLEAR);
					front.drawBitmap(backBuffer.getBitmap(), 0, 0, null);
					synchronized (lock) {
						lock.notify();
					}
					repaint(x, y, w, h);
				}
			});
			try {
				lock.wait();
			} catch (Exception e) {
			}
		}
	}

	public Graphics getGraphics() {
		if (frontBuffer == null) {
			Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			frontBuffer = new Graphics(bmp);
		}
		if (backBuffer == null) {
			Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			backBuffer = new Graphics(bmp);
		}
		return backBuffer;
	}

	public int getKeyStates() {
		synchronized (keyLock) {
			int pressed = keyPressed;
			// A key pressed and released between two polls is still reported once, then dropped;
			// an action code of 2 sets bit 4, LEFT_PRESSED, which this call returns before
			// clearing it.
			keyPressed &= ~keyReleased;
			keyReleased = 0;
			return pressed;
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action >= 0) {
			synchronized (keyLock) {
				keyPressed |= 1 << action;
				// Cancels a pending release so a key pressed again before the next poll stays
				// held.
				keyReleased &= ~(1 << action);
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		if (action >= 0) {
			synchronized (keyLock) {
				keyReleased |= 1 << action;
			}
		}
	}

	public void paint(Graphics g) {
		if (frontBuffer != null) {
			g.getCanvas().drawBitmap(frontBuffer.getBitmap(), 0, 0, null);
		}
	}
}
