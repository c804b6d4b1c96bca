package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game on the host: launches the activity, runs it from the splash to the main menu,
 * prints the game states it passes and the main menu's button labels, and closes it.
 */
@RunWith(GameHost.Runner.class)
public class StartGame
{
	@Test
	public void start()
	{
		ActivityController<MiniGolfFullActivity> game = GameHost.launch();
		BooleanSupplier atMainMenu = () -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu();
		for (int state : GameHost.runUntil(atMainMenu, 120000))
		{
			System.out.println("game state " + state);
		}
		assertTrue("main menu not reached", atMainMenu.getAsBoolean());
		for (Object button : ((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents)
		{
			System.out.println("main menu button: " + ((MenusButton)button).mText);
		}
		game.pause().stop().destroy();
	}
}
