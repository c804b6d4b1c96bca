package com.talriro.minigolfcommon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talriro.minigolfcommon.host.GameHost;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * Continue on the rating page of a challenge's last track keeps the better of the old and new
 * points, saves them, and the map shows the new score, then the cards the points unlock.
 */
@RunWith(GameHost.Runner.class)
public class FinishChallengeJobTest
{
	@Test
	public void betterPointsAreSavedAndShownOnTheMap() throws Exception
	{
		int[] scores = new int[28];
		scores[0] = 1;
		scores[1] = 3;
		ActivityController<MiniGolfFullActivity> game = ChallengePlay.launch(scores, true);
		ChallengePlay.playChallenge0(game.get());
		int points = DebriefingScreen.getScore();
		assertTrue("challenge 0 played for " + points + " points", points > 1);

		ChallengePlay.tapContinue(game.get());
		assertEquals(Arrays.asList(DCMinigolf3D.GS_DEBRIEF, DCMinigolf3D.GS_MAP_SCREEN), GameHost.runUntil(() -> DCMinigolf3D.getGameState() == DCMinigolf3D.GS_MAP_SCREEN, 20000));
		assertEquals(points, DCMinigolf3D.getScores()[0]);
		assertEquals(points, ChallengePlay.savedScore(0));
		assertEquals(Arrays.asList(MapScreen.STATE_NEW_SCORE_ANIMATION, MapScreen.STATE_UNLOCKING_ANIMATION, MapScreen.STATE_NORMAL), ChallengePlay.mapStatesUntil(MapScreen.STATE_NORMAL));
		assertFalse(ChallengePlay.locked(2) || ChallengePlay.locked(3));
		assertTrue(ChallengePlay.locked(4));
		game.pause().stop().destroy();
	}
}
