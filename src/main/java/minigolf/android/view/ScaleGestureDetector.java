package minigolf.android.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch detector whose listener receives this class. The gesture itself is tracked by
 * android.view.ScaleGestureDetector; its onScale is passed on to the listener.
 */
public class ScaleGestureDetector
{
	public interface OnScaleGestureListener
	{
		/**
		 * True when the change is used up, so the next scale factor counts from here.
		 */
		boolean onScale(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener
	{
		public boolean onScale(ScaleGestureDetector detector)
		{
			return false;
		}
	}

	private final android.view.ScaleGestureDetector _detector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener)
	{
		_detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener()
				{
					public boolean onScale(android.view.ScaleGestureDetector detector)
					{
						return listener.onScale(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return _detector.onTouchEvent(event);
	}

	public boolean isInProgress()
	{
		return _detector.isInProgress();
	}

	/**
	 * Current finger span over the span at the last consumed onScale.
	 */
	public float getScaleFactor()
	{
		return _detector.getScaleFactor();
	}
}
