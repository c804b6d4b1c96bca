package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J18: main menu Trophies opens the trophy screen; a tap on a trophy opens its close-up, a tap closes it; Back returns to the menu. */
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

	private static List<Integer> runTo(BooleanSupplier done)
	{
		List<Integer> states = GameHost.runUntil(done, 60000);
		assertTrue("state " + DCMinigolf3D.getGameState(), done.getAsBoolean());
		return states;
	}

	private static void tap(MiniGolfBaseActivity game, BiPredicate<Integer, Integer> hit)
	{
		int x0 = 480, y0 = 320, x1 = -1, y1 = -1;
		for (int y = 0; y < 320; y++)
		{
			for (int x = 0; x < 480; x++)
			{
				if (hit.test(x, y))
				{
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		assertTrue("control off screen", x1 >= 0);
		GameHost.tap(game, (x0 + x1) / 2, (y0 + y1) / 2);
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
