/*
 * Opens the map from a saved career and leaves it by the map's own Back button, then opens it
 * again and uses hardware Back twice. The first Back closes the open big card and the second
 * returns to the main menu.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talriro.minigolfcommon.game.MapJobs.*;

import android.view.KeyEvent;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The map's Back button and the hardware Back return to the main menu; hardware Back on an open big card closes the card. */
@RunWith(GameHost.Runner.class)
public class MapBackJobTest
{
	@Test
	public void backFromMap() throws Exception
	{
		// Character 0 and the map tutorial marked seen, so Play goes straight to a normal map.
		saveCareer(0, true);
		MiniGolfBaseActivity game = GameHost.launch().get();
		openMap(game);
		MenusButton back = (MenusButton)get(null, "smBackButton");
		tap(game, back::isInCollisionArea);
		// Index 1 of the recorded states is the first state after leaving the map.
		assertEquals(DCMinigolf3D.GS_MENU, (int)runTo(() -> DCMinigolf3D.getGameState() != DCMinigolf3D.GS_MAP_SCREEN).get(1));
		openMap(game);
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])get(null, "smChallengeSmallCards"))[0];
		tap(game, card::isPointerWithin);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_CHALLENGE_OPEN);
		// Only the key-down event is sent, and that is enough to close the card while the game
		// stays on the map.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_NORMAL);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
		// With no card open, the same key leaves the map.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(DCMinigolf3D.GS_MENU, (int)runTo(() -> DCMinigolf3D.getGameState() != DCMinigolf3D.GS_MAP_SCREEN).get(1));
		assertTrue(MenusWindowsManager.isMainMenu());
	}
}
