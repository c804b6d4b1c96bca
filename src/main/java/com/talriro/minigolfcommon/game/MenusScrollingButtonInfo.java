/*
 * Holds a button together with the x and y offsets passed to MenusButtonScrollingGroup.addButton.
 */
package com.talriro.minigolfcommon.game;

public class MenusScrollingButtonInfo
{
	protected MenusButton	mButton;
	protected int			mOffsetX;
	protected int			mOffsetY;
	
	protected MenusScrollingButtonInfo(MenusButton button, int x, int y)
	{
		mButton = button;
		mOffsetX = x;
		mOffsetY = y;
	}
}
