package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talriro.minigolfcommon.game.MapJobs.*;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Main menu Trophies opens the trophy screen; a tap on a trophy opens its close-up, a tap closes it; Back returns to the menu. */
@RunWith(GameHost.Runner.class)
public class TrophyScreenJobTest
{
	@Test
	public void viewTrophies()
	{
		MiniGolfBaseActivity game = GameHost.launch().get();
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		MenusButton trophies = (MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.get(1);
		tap(game, trophies::isInCollisionArea);
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_TROPHY_SCREEN && !FadeEffect.isFadingIn());
		int[] xs = (int[])get("sm_trophiesX"), ys = (int[])get("sm_trophiesY");
		tap(game, (x, y) -> Math.hypot(x - xs[0], y - ys[0]) < 38);
		// The open state (2) is reached only through opening (1).
		runTo(() -> (int)get("sm_state") == 2);
		assertEquals(0, (int)get("sm_clickedTrophy"));
		// No challenge is played yet, so the first trophy is locked and its close-up tells how to win it.
		assertEquals(Toolkit.getText(49), get("sm_headerStringCloseUp").toString());
		GameHost.tap(game, 240, 160);
		// The close-up leaves its open state (2) only through closing (3), whose end clears the trophy.
		runTo(() -> (int)get("sm_state") == 0);
		assertEquals(-1, (int)get("sm_clickedTrophy"));
		MenusButton back = (MenusButton)get("sm_backButton");
		tap(game, back::isInCollisionArea);
		List<Integer> states = runTo(() -> DCMinigolf3D.getGameState() != DCMinigolf3D.GS_TROPHY_SCREEN);
		assertEquals(DCMinigolf3D.GS_MENU, (int)states.get(1));
		assertTrue(MenusWindowsManager.isMainMenu());
	}

	private static Object get(String name)
	{
		try
		{
			Field field = TrophyScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
