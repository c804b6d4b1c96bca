/*
 * Launches the full game under the GameHost runner and steps it until the top-level state is the
 * menu with the main menu showing, allowing up to 120000 ms. The list runUntil returns must be
 * exactly splash, intro loading, then menu, in that order.
 */
package com.talriro.minigolfcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.MenusWindowsManager;
import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** The start job: from the activity's start the game passes the splash and the intro loading to the main menu. */
@RunWith(GameHost.Runner.class)
public class StartJobTest
{
	@Test
	public void startReachesMainMenu()
	{
		ActivityController<MiniGolfFullActivity> game = GameHost.launch();
		List<Integer> states = GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu(), 120000);
		assertEquals(Arrays.asList(DCMinigolf3D.GS_DCHOC_SPLASH, DCMinigolf3D.GS_INTRO_LOADING, DCMinigolf3D.GS_MENU), states);
		assertTrue(MenusWindowsManager.isMainMenu());
		// Ends the activity through pause, stop and destroy, the order Android's lifecycle uses.
		game.pause().stop().destroy();
	}
}
