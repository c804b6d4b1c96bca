/*
 * Behaves exactly as the Eclair detector, passing the context to its constructor.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;

public class FroyoGestureDetector extends EclairGestureDetector {

public FroyoGestureDetector(Context context) 
{
	super(context);
}

}
