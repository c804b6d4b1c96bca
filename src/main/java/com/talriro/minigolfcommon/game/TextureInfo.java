package com.talriro.minigolfcommon.game;

/**
 * Plain public holder with no checks; callers set and read the fields directly.
 */
public class TextureInfo {
	/** This class is used to hold width, height and texture id. */	
	public float width;
	public float height;
	public int texId;
}
