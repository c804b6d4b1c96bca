package com.talriro.minigolfcommon.game;

/**
 * Table of the background props (scenery meshes) that Engine3D places by id. No prop data is
 * shipped, so the table is empty: every id answers null and there is nothing to load, retexture
 * or free.
 */
public class BackgroundPropManager
{
	public void loadPropModels()
	{
	}

	public void updatePropTextures()
	{
	}

	/**
	 * The prop with this id, or null when there is none (the caller skips those).
	 */
	public BackgroundProp getPropById(short id)
	{
		return null;
	}

	public void cleanup()
	{
	}
}
