/*
 * Launches with no career record, waits until the main menu's scrolling group is fully opened,
 * taps its first button, then taps the female button once the character screen has stopped fading
 * in. The states runTo returns must start at character selection, and index 1 is read both from
 * DCMinigolf3D and from the saved record.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static com.talriro.minigolfcommon.game.MapJobs.*;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The first Play leads to the character selection; tapping the female character keeps and saves it and opens the map. */
@RunWith(GameHost.Runner.class)
public class CharacterSelectionJobTest
{
	@Test
	public void firstPlayPicksCharacter() throws Exception
	{
		MiniGolfBaseActivity game = GameHost.launch().get();
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		// A career without a chosen character has index -1.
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
		// Skips 2 sound bytes, 4 of language and 28 four-byte scores, 118 bytes in all, to reach
		// the character int.
		record.skipBytes(2 + 4 + 28 * 4);
		assertEquals(1, record.readInt());
	}

	private static Object get(Class<?> owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// The owner argument is null because the field is static.
		return field.get(null);
	}
}
