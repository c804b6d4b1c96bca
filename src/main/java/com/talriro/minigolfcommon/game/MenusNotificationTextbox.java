package com.talriro.minigolfcommon.game;

public class MenusNotificationTextbox extends MenusTextbox
{
	@Override
	protected void drawBackground( GraphicsGL g )
	{
		// The base background is drawn first so the decoration sits over it.
		super.drawBackground(g);
		// decoration centred on the top edge of the box
		ResourceManager.getAnimation(78).draw(g, getX() + (getWidth() >> 1), getY());
	}
}
