/*
 * Picks a touch-handling subclass by the platform's SDK level and holds the listener that each
 * subclass reports to.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.talriro.minigolfcommon.game.MGTouchListener;

public abstract class VersionedGestureDetector 
{

public static VersionedGestureDetector newInstance(Context context) 
{
	VersionedGestureDetector detector = null;
	// Below Eclair gives the single-touch handler, below Froyo the Eclair one, and otherwise the
	// Froyo one; for example, level 7 gives the Eclair handler.
	final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	if (sdkVersion < Build.VERSION_CODES.ECLAIR) 
	{
		detector = new DonutGestureDetector(context);
	} 
	else if (sdkVersion < Build.VERSION_CODES.FROYO) 
	{
		detector = new EclairGestureDetector(context);
	}
	else 
	{
		detector = new FroyoGestureDetector(context);
	}
	return detector;
}

public abstract boolean onTouchEvent(MotionEvent event);

MGTouchListener _listener;
public void setListener(MGTouchListener listener) 
{
	_listener = listener;
}

}
