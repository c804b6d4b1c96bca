/*
 * Interface whose single method receives a GL10 handle from its caller.
 */
package com.talriro.minigolfcommon.game;

import javax.microedition.khronos.opengles.GL10;

public interface RendererResource {
	public void onReload(GL10 gl);
}
