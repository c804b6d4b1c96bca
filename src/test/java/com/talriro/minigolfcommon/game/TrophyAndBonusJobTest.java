/*
 * Launches with a career in which every regular challenge but 0 has points, plays challenge 0, and
 * follows the game from the debrief to the trophy screen and back to the map. System.out is
 * captured during the Continue tap to find the award event line and restored before the asserts.
 * ChallengePlay drives the taps and reads private fields.
 */
package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * The first points on challenge 0, the only regular challenge without any, complete
 * the Camelot theme, so the debrief leads to the close-up of the new trophy; back on the map the
 * four master bonus cards unlock and the all-themes tutorial shows until its OK is tapped.
 */
@RunWith(GameHost.Runner.class)
public class TrophyAndBonusJobTest
{
	@Test
	public void lastRegularChallengeWinsTrophyAndOpensBonusCards() throws Exception
	{
		int[] scores = new int[28];
		// Challenges 1 to 19 score 5, except 18 and 19 at 1: 87 points, not the 100 of the points
		// trophy, so the only new trophy is the one challenge 0 completes.
		Arrays.fill(scores, 1, 20, 5);
		scores[18] = scores[19] = 1;
		ActivityController<MiniGolfFullActivity> game = ChallengePlay.launch(scores, false);
		MiniGolfFullActivity a = game.get();
		ChallengePlay.playChallenge0(a);
		assertTrue(DebriefingScreen.getScore() > 0);

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush, so each println reaches the buffer before the check.
		System.setOut(new PrintStream(log, true));
		ChallengePlay.tapContinue(a);
		List<Integer> states = GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_TROPHY_SCREEN, 20000);
		System.setOut(out);
		assertEquals(Arrays.asList(DCMinigolf3D.GS_DEBRIEF, DCMinigolf3D.GS_TROPHY_SCREEN), states);
		assertTrue(log.toString().contains("IMINIGOLF_EVENT_AWARD_WON null 0 "));
		// Trophy 0 is the one shown close up.
		assertEquals(0, ChallengePlay.field(TrophyScreen.class, null, "sm_clickedTrophy"));
		GameHost.runUntil(() -> (Integer)ChallengePlay.field(TrophyScreen.class, null, "sm_state") == 2, 5000);
		// Once sm_state reaches 2, a tap in the middle of the screen leaves for the map.
		GameHost.tap(a, 240, 160);

		assertEquals(Arrays.asList(DCMinigolf3D.GS_TROPHY_SCREEN, DCMinigolf3D.GS_MAP_SCREEN), GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN, 20000));
		assertEquals(Arrays.asList(MapScreen.STATE_NEW_SCORE_ANIMATION, MapScreen.STATE_UNLOCKING_ANIMATION, MapScreen.STATE_ALL_THEMES_DONE_TUTORIAL),
				ChallengePlay.mapStatesUntil(MapScreen.STATE_ALL_THEMES_DONE_TUTORIAL));
		// Cards 20 to 23 unlock; 24 to 27 stay locked.
		for (int card = 20; card < 28; card++)
		{
			assertEquals("card " + card, card >= 24, ChallengePlay.locked(card));
		}
		MenusTextbox tutorial = (MenusTextbox)ChallengePlay.field(MapScreen.class, null, "smTutorialTextbox");
		GameHost.runUntil(() -> tutorial.getState() == MenusTextbox.STATE_OPENED, 5000);
		ChallengePlay.tap(a, (MenusButton)tutorial.mComponents.elementAt(1));
		GameHost.runUntil(() -> ChallengePlay.mapState() == MapScreen.STATE_NORMAL, 5000);
		// Byte 125, the last flag byte of the 126-byte career body, is set once the all-themes
		// tutorial is closed.
		assertEquals(1, Toolkit.readRecord(ChallengePlay.CAREER)[125]);
		game.pause().stop().destroy();
	}
}
