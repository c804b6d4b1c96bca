/*
 * Feeds single-touch MotionEvents to the shared listener, turning down, move and up actions into
 * press, drag and release calls with coordinates rounded to whole pixels, while the
 * pressed-pointer count is set to one on every event.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class DonutGestureDetector extends VersionedGestureDetector
{
	
	public DonutGestureDetector(final Context context)
	{
	}

	public boolean onTouchEvent(MotionEvent event) 
	{
   	 	if( _listener != null )
    	{
   	 		_listener.setPointersPressedCount(1);
   	 		switch( event.getAction() ) 
   	 		{
   	 			case MotionEvent.ACTION_DOWN:
   	 				// touch down code
   	 				_listener.pointerPressedMG( Math.round(event.getX()), Math.round(event.getY()) );
    	        break;
   	 		
   	 			case MotionEvent.ACTION_MOVE:
   	 				// touch move code
   	 				{
   	 					float x = event.getX();
   	 					float y = event.getY();
   	 					_listener.pointerDraggedMG( Math.round(x), Math.round(y) );
   	 				}
   	 			break;
   	 		
   	 			case MotionEvent.ACTION_UP:
   	 				// touch up code
   	 				_listener.pointerReleasedMG( Math.round(event.getX()), Math.round(event.getY()) );
   	 				// The count goes back to zero only on up; a cancel falls to default and leaves
   	 				// it at one.
   	 				_listener.setPointersPressedCount(0);
   	 			break;
   	 		
   	 			default:
   	 			break;
   	 		}
    	}
                
		// The event is consumed even when no listener is set.
		return true;
	}
}
