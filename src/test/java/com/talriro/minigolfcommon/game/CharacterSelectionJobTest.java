package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J4: the first Play leads to the character selection; tapping the female character keeps and saves it and opens the map. */
@RunWith(GameHost.Runner.class)
public class CharacterSelectionJobTest
{
	@Test
	public void firstPlayPicksCharacter() throws Exception
	{
		MiniGolfBaseActivity game = GameHost.launch().get();
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		assertEquals(-1, DCMinigolf3D.getCharacterIndex());
		MenusButton play = (MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.get(0);
		tap(game, play::isInCollisionArea);
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN && !FadeEffect.isFadingIn());
		MenusSimpleButton female = (MenusSimpleButton)get(CharacterSelectionScreen.class, "smFemaleCharacterButton");
		tap(game, female::isInCollisionArea);
		List<Integer> states = runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN);
		assertEquals(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN, (int)states.get(0));
		assertEquals(1, DCMinigolf3D.getCharacterIndex());
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(Toolkit.readRecord("iPhoneCareer")));
		record.skipBytes(2 + 4 + 28 * 4);
		assertEquals(1, record.readInt());
	}

	private static List<Integer> runTo(BooleanSupplier done)
	{
		List<Integer> states = GameHost.runUntil(done, 60000);
		assertTrue("state " + DCMinigolf3D.getGameState(), done.getAsBoolean());
		return states;
	}

	/** Taps the centre of the layout points that hit says are inside the control. */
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

	private static Object get(Class<?> owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
