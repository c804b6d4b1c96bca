/*
 * Handles multi-touch by first passing each event to a scale detector whose listener forwards the
 * pinch factor. Unless a two-finger pinch is underway, it then maps down, move and up actions to
 * press, drag and release calls. The return value is false only when the event went to the pinch.
 */
package com.talriro.minigolfcommon.game.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class EclairGestureDetector extends VersionedGestureDetector
	{
    protected minigolf.android.view.ScaleGestureDetector _scaleDetector;
    
	public EclairGestureDetector(Context context) 
	{    
    	// The anonymous listener reads _listener at each scale callback, so a listener set after
    	// construction still receives pinch factors.
    	_scaleDetector = new minigolf.android.view.ScaleGestureDetector( context, new minigolf.android.view.ScaleGestureDetector.SimpleOnScaleGestureListener()
    			{
    				public boolean onScale(minigolf.android.view.ScaleGestureDetector detector) 
    				{
    					if( _listener != null )
    					{
    						_listener.onScale(detector.getScaleFactor());
    					}
    					return true;
    				}
    			} );
	}
    
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean reportEvent = true;
                
        if( _listener != null )
        {
    		_listener.setPointersPressedCount(event.getPointerCount());
        }
        
        try
        {
        	// An IllegalArgumentException from the scale detector is swallowed so that the pointer
        	// handling below still runs.
        	_scaleDetector.onTouchEvent(event);
        }
        catch (IllegalArgumentException e)
        {
        }
		
        if(_scaleDetector.isInProgress() && event.getPointerCount() == 2)
        {
      		reportEvent = false;
        }
        else
        {
        	if( _listener != null )
        	{
        		// With the pointer-index bits masked off, secondary pointer down and up actions
        		// fall to default instead of matching plain down or up.
        		switch(event.getAction()&MotionEvent.ACTION_MASK) 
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
        			break;
        		
        			default:
        			break;
        		}
        	}
        }
        
		return reportEvent;
	}

}
