/*
 * Declares callbacks that an implementer receives for a pinch scale, pointer press, drag and
 * release, and how many pointers are pressed.
 */
package com.talriro.minigolfcommon.game;

public interface  MGTouchListener {

    public void onScale( float scale );

    public void pointerDraggedMG( int x, int y );

    public void pointerPressedMG( int x, int y );

    public void pointerReleasedMG( int x, int y );

    public void setPointersPressedCount( int count );

}
