/*
 * Starts from a career that has a character but has not seen the map tutorial, so Play goes
 * straight to the map and shows the first visit. The map then scrolls in from far below, shows
 * tutorial text 96, marks the tutorial seen when a card is tapped, and reopens after the card is
 * closed. A vertical drag then moves the offset.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talriro.minigolfcommon.game.MapJobs.*;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Play with a character chosen opens the map; the first time it scrolls in and shows its tutorial; a vertical drag scrolls it. */
@RunWith(GameHost.Runner.class)
public class MapScrollJobTest
{
	@Test
	public void firstMapVisitTutorialThenScroll() throws Exception
	{
		// The character is set but the map tutorial is not seen, which sets up the first-visit
		// path.
		saveCareer(0, false);
		MiniGolfBaseActivity game = GameHost.launch().get();
		runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MENU && MenusWindowsManager.isMainMenu()
				&& ((MenusButtonScrollingGroup)MenusWindowsManager.getRootComponent()).mState == MenusButtonScrollingGroup.STATE_OPENED);
		MenusButton play = (MenusButton)((MenusGroup)MenusWindowsManager.getRootComponent()).mComponents.get(0);
		tap(game, play::isInCollisionArea);
		// A saved character means character selection is skipped on the way to the map.
		assertFalse(runTo(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN).contains(DCMinigolf3D.GS_CHARACTER_SELECTION_SCREEN));
		assertEquals(MapScreen.STATE_INTRO_SCROLLING_TO_TARGET, (int)get(null, "smCurrentScreenState"));
		// The intro scroll starts more than 100 pixels away from its target.
		assertTrue((float)get(null, "smOffsetY") < -100);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_FIRST_TIME_TUTORIAL);
		TutorialTextBox tutorial = (TutorialTextBox)get(null, "smFirstTimeTutorialTextbox");
		assertTrue(tutorial.isActive());
		assertEquals(Toolkit.getText(96), tutorial.mText.getText());
		MapChallengeCardSmall card = ((MapChallengeCardSmall[])get(null, "smChallengeSmallCards"))[0];
		// Tapping the first card while the tutorial shows opens the card and records the tutorial
		// as seen.
		tap(game, card::isPointerWithin);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_CHALLENGE_OPEN);
		assertTrue(MapScreen.smFirstTimeTutorialSeen);
		MenusButton close = (MenusButton)get(get(null, "smChallengeBigCard"), "smCancelButton");
		tap(game, close::isInCollisionArea);
		runTo(() -> (int)get(null, "smCurrentScreenState") == MapScreen.STATE_NORMAL);
		float offset = (float)get(null, "smOffsetY");
		// A 150-pixel upward drag.
		GameHost.drag(game, 240, 250, 240, 100);
		// The offset must fall by more than 100, so the map moves with the finger.
		runTo(() -> (float)get(null, "smOffsetY") < offset - 100);
		assertEquals(DCMinigolf3D.GS_MAP_SCREEN, DCMinigolf3D.getGameState());
	}
}
